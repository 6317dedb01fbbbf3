/*
 * Top-level Gson search result pairing the "response" object, which holds articles, with its
 * "meta" block.
 */
package com.example.computer.starterandroid.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SearchResponse {
    @SerializedName("response")
    @Expose
    var response: Response? = null

    @SerializedName("meta")
    @Expose
    var meta: Meta? = null

}
