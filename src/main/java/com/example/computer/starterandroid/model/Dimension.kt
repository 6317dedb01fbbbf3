/*
 * Holds an image's size as Gson-mapped width and height integers, with the ratio kept as text.
 */
package com.example.computer.starterandroid.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Dimension : Serializable {
    @Expose
    @SerializedName("height")
    val height: Int? = null

    @Expose
    @SerializedName("ratio")
    val ratio: String? = null

    @Expose
    @SerializedName("width")
    val width: Int? = null
}
