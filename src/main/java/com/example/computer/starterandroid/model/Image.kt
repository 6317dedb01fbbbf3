/*
 * Describes one image, with a nested Dimension plus path and url strings, all filled by Gson.
 */
package com.example.computer.starterandroid.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Image : Serializable {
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
