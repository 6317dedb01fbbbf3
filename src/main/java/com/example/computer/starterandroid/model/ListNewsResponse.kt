/*
 * Wraps a news list reply: status information in meta, items under the JSON key response.
 */
package com.example.computer.starterandroid.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ListNewsResponse {
    @Expose
    @SerializedName("meta")
    var meta: Meta? = null

    @Expose
    @SerializedName("response")
    var news: List<News>? = null

}
