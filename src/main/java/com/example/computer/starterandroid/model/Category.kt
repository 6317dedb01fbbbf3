/*
 * Holds one news category as mapped by Gson from JSON keys, and is Serializable so it can travel
 * through Java serialization. displayName derives a capitalised label from name.
 */
package com.example.computer.starterandroid.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Category : Serializable {
    @Expose
    @SerializedName("bg_res")
    var bgRes: Int? = null

    @Expose
    @SerializedName("created_at")
    var createdAt: String? = null

    @Expose
    @SerializedName("icon")
    var icon: String? = null

    @Expose
    @SerializedName("id")
    var id: String? = null

    @Expose
    @SerializedName("name")
    var name: String? = null

    @Expose
    @SerializedName("parent_id")
    var parentId: Long? = null

    @Expose
    @SerializedName("slug")
    var slug: String? = null

    @Expose
    @SerializedName("updated_at")
    var updatedAt: String? = null

    var displayName: String? = null
        get() {
            // The getter ignores any stored value: null or empty name gives "", "a" gives "A", and
            // "sports" gives "Sports", with case conversion using the default locale.
            return if (name.isNullOrEmpty()) {
                ""
            } else if (name!!.length == 1) {
                name!!.toUpperCase()
            } else {
                name!!.substring(0, 1).toUpperCase() + name!!.substring(1)
            }
        }
}
