package com.example.computer.starterandroid.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One image entry; dimension, path and url may each be null.
 */
class Image {
    @Expose
    @SerializedName("dimension")
    val dimension: Dimension? = null

    @Expose
    @SerializedName("path")
    val path: String? = null

    @Expose
    @SerializedName("url")
    val url: String? = null
}
