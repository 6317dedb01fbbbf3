/*
 * Builds the displayable item list of a paragraph by merging each run of consecutive text, strong,
 * italic and link items into one TYPE_TEXT item whose content and html hold their concatenated
 * htmlCode, each followed by a space. Other items keep their place and close the run before them.
 * The result is cached in listItem and rebuilt on any read while that list is null or empty.
 */
package com.example.computer.starterandroid.model

import com.example.computer.starterandroid.utils.LogUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NewsDetailParagraph {
    @SerializedName("content")
    @Expose
    var contents: List<NewsDetailItem>? = null
    var listItem: MutableList<NewsDetailItem>? = null

    val listAllItem: List<NewsDetailItem>
        get() {
            if (listItem != null && !listItem!!.isEmpty()) {
                return listItem as MutableList<NewsDetailItem>
            }

            listItem = ArrayList()

            val contentsSize = contents?.size


            if (contents != null) {
                LogUtils.d("getListAllItem contentsSize = $contentsSize")
                var complex: String = ""
                // Example: [text "a", strong "b", image, link] gives [text "a <b>b</b> ", image,
                // text "<a href = ...>...</a> "].
                for (i in contents!!.indices) {
                    val item = contents!![i]
                    if (item.type.toString() == NewsDetailItem.TYPE_STRONG || item.type.toString() == NewsDetailItem.TYPE_TEXT || item.type.toString() == NewsDetailItem.TYPE_TEXT_ITALIC || item.type.toString() == NewsDetailItem.TYPE_TEXT_LINK) {
                        complex = complex + item.htmlCode + " "
                        LogUtils.d("getListAllItem i = $i ; type = ${item.type} ; complex = $complex")
                        // A run reaching the last item has no following non-text item to flush it,
                        // so it is added here.
                        if (i == contents!!.size - 1) {
                            val textComplexItem = NewsDetailItem()
                            textComplexItem.type = NewsDetailItem.TYPE_TEXT
                            textComplexItem.content = complex
                            // Setting html makes the merged item's htmlCode return the joined
                            // markup instead of re-rendering it as plain text.
                            textComplexItem.html = complex
                            listItem!!.add(textComplexItem)
                        }
                    } else {
                        if (!complex.isEmpty()) {
                            val textComplexItem = NewsDetailItem()
                            textComplexItem.type = NewsDetailItem.TYPE_TEXT
                            textComplexItem.content = complex
                            textComplexItem.html = complex
                            listItem!!.add(textComplexItem)
                        }
                        listItem!!.add(item)
                        LogUtils.d("getListAllItem i = $i ; type = ${item.type} ; complex = $complex")
                        complex = ""
                    }
                }
                LogUtils.d("ListItemSize = " + listItem!!.size)
            }

            if (listItem == null) listItem = ArrayList()
            return listItem as MutableList<NewsDetailItem>

        }
}
