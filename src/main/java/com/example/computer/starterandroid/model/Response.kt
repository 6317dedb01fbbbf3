/*
 * Gson wrapper holding the list of News read from the "article" key.
 */
package com.example.computer.starterandroid.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Response {
    @SerializedName("article")
    @Expose
    var news: List<News>? = null

}
