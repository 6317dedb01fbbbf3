/*
 * Wraps a category list reply, where Meta carries status and the JSON key response maps to the
 * categories.
 */
package com.example.computer.starterandroid.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ListCategoryResponse {

    @Expose
    @SerializedName("meta")
    var meta: Meta? = null

    @Expose
    @SerializedName("response")
    var categories: List<Category>? = null

}
