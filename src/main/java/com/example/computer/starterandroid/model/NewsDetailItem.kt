/*
 * Models one element of an article body as read by Gson and renders it as an HTML fragment.
 * htmlCode wraps content in a tag chosen by type unless html is set, and isBadItem tests that
 * fragment for navigation-like text.
 */
package com.example.computer.starterandroid.model

import com.example.computer.starterandroid.utils.LogUtils
import com.example.computer.starterandroid.utils.getHtmlSpan
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NewsDetailItem {
    @field:SerializedName("type")
    @field:Expose
    var type: String? = null

    @field:SerializedName("href")
    @field:Expose
    var href: String? = null

    @field:SerializedName("content")
    @field:Expose
    var content: String? = null

    @field:SerializedName("dimension")
    @field:Expose
    var dimension: Dimension? = null

    @field:SerializedName("thumbnail")
    @field:Expose
    var thumbnail: String? = null

    /**
     * Not serialized; once set, htmlCode returns it as is, whatever the type.
     */
    var html: String? = null

    val htmlCode: String
        get() {
            LogUtils.d("getHtmlCode " + (html == null))

            // Example: "text-strong" with content "Hi" gives "<b>Hi</b>"; a null content prints as
            // "null", and other types give an empty string.
            if (html == null) {
                if (type == TYPE_TEXT) return content.toString()
                if (type == TYPE_STRONG) return "<b>" + content + "</b>"
                if (type == TYPE_TEXT_ITALIC) return "<i>" + content + "</i>"
                return if (type == TYPE_TEXT_LINK) "<a href = \"" + href + "\">" + content + "</a>" else ""
            } else {
                return html!!
            }
        }

    val isBadItem: Boolean
        get() {
            // check type
            if (!type.toString().contains("text") && !type.toString().contains("link")) {
                return false
            }

            var html = htmlCode

            // Types that pass the check but render to an empty string are tested on their raw
            // content.
            if (html.isEmpty()) html = content.toString()

            val htmlSpanLength = getHtmlSpan(html).length

            if (html.toUpperCase().contains("PHOTO CREDIT")) {
                return false
            }
            LogUtils.d("HtmlSpanLength = $htmlSpanLength ; htmlCode = $html ; content = $content")

            // Short fragments (span under 15 characters) with a link or "PAGES:", or any with
            // "NEXT UP" and a link, are bad; "PHOTO CREDIT" above wins over these.
            if (htmlSpanLength < 15 && html.contains("<a href")) {
                return true
            }

            return if (htmlSpanLength < 15 && html.toUpperCase().contains("PAGES:")) {
                true
            } else html.toUpperCase().contains("NEXT UP") && html.contains("<a href")

        }

    companion object {
        val TYPE_TEXT = "text"
        val TYPE_STRONG = "text-strong"
        val TYPE_TEXT_ITALIC = "text-italic"
        val TYPE_TEXT_LINK = "link"
        val TYPE_IMAGE = "image"
        val TYPE_VIDEO = "video"
        val TYPE_NOT_TEXT = "not-text"
    }
}
