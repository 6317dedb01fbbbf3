/*
 * Models one news item as Gson maps it, including a nested Category, a list of Image entries and
 * an epoch time. It is Serializable so instances can travel through Java serialization. Three
 * computed properties without @Expose derive display values: a capitalised category name, a web
 * detail address built from slug, and a formatted date. Their getters never read the backing
 * field, so assigning to them has no visible effect.
 */
package com.example.computer.starterandroid.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class News : Serializable {

    @Expose
    @SerializedName("category")
    var category: Category? = null

    @Expose
    @SerializedName("cover")
    var cover: String? = null

    @Expose
    @SerializedName("description")
    var description: String? = null

    @Expose
    @SerializedName("id")
    var id: String? = null

    @Expose
    @SerializedName("images")
    var images: List<Image>? = null

    @Expose
    @SerializedName("slug")
    var slug: String? = null

    @Expose
    @SerializedName("source")
    var source: String? = null

    /**
     * Seconds since the epoch; readableDate multiplies by 1000 to get milliseconds.
     */
    @Expose
    @SerializedName("time")
    var time: Long? = null

    @Expose
    @SerializedName("title")
    var title: String? = null

    @Expose
    @SerializedName("url_share")
    var urlShare: String? = null

    @Expose
    @SerializedName("videos")
    var videos: String? = null

    var readableCategory: String? = null
        get() {
            // A missing category, or one whose name is null or empty, yields an empty string.
            if (category == null) {
                return ""
            }
            val readableCategory = category!!.name
            return if (readableCategory == null || readableCategory.isEmpty()) {
                ""
            } else StringBuilder().append(Character.toUpperCase(readableCategory[0])).append(readableCategory.substring(1)).toString()

        }

    var linkWeb: String? = null
        get() = "http://web.portal.example/detail/$slug"

    var readableDate: String? = null
        get() = if (time != null) {
            // The pattern gives full month name, two-digit day and four-digit year in US English,
            // in the device's default time zone; time 1500 becomes Date(1500000 ms).
            SimpleDateFormat("MMMM dd, yyyy", Locale.US).format(Date(time!! * 1000))
        } else ""

}
