/*
 * Loads news for a category one page at a time through ConnectionUtils and passes the parsed
 * result to an ICategoryDetailView. Three fields hold paging state shared with the asynchronous
 * callbacks. isLoading blocks overlapping requests, canLoadMore stops requests once a page comes
 * back empty, and page advances only after a successful page. Every callback clears isLoading and
 * hides the loading indicator, and each failure also reports onError.
 */
package com.example.computer.starterandroid.module.category.detail

import android.os.Bundle

import com.example.computer.starterandroid.app.Constant
import com.example.computer.starterandroid.base.mvp.BasePresenter
import com.example.computer.starterandroid.model.Category
import com.example.computer.starterandroid.model.ListNewsResponse
import com.example.computer.starterandroid.utils.ConnectionUtils
import com.loopj.android.http.JsonHttpResponseHandler

import cz.msebera.android.httpclient.Header

import java.net.HttpURLConnection

import org.json.JSONArray
import org.json.JSONObject

class CategoryDetailPresenter(val categoryDetailView: ICategoryDetailView) : BasePresenter() {

    var isLoading = false

    var canLoadMore = true

    var page = 1

    fun loadCategoryDetail(category: Category) {
        // A call made while a request is in flight, or after the last page, is dropped without
        // showing loading.
        if (isLoading || !canLoadMore) {
            return
        }
        isLoading = true
        categoryDetailView.showLoading()
        // Captured here so the success callback can log the round-trip time in milliseconds.
        val timeGetApi = System.currentTimeMillis()
        ConnectionUtils.getListNewsInCategory(
            category.id.toString(),
            page,
            object : JsonHttpResponseHandler() {
                override fun onSuccess(
                    statusCode: Int,
                    headers: Array<out Header>?,
                    response: JSONObject?
                ) {
                    super.onSuccess(statusCode, headers, response)
                    val b = Bundle()
                    b.putLong(Constant.KEY_TIME, System.currentTimeMillis() - timeGetApi)
                    logEvent(Constant.TIME_GET_CATEGORY_DETAIL, b)
                    // This is null when the response or its meta object is absent, which fails the
                    // check below like any non-200 code.
                    val status = response?.optJSONObject("meta")?.optInt("status")
                    // On any other status nothing is delivered and page and canLoadMore stay the
                    // same, so the next call asks for the same page again.
                    if (status == HttpURLConnection.HTTP_OK) {
                        val listNewsResponse =
                            mGson.fromJson(
                                response.toString(),
                                ListNewsResponse::class.java
                            )

                        categoryDetailView.onGetListNewsResponse(listNewsResponse)
                        // orEmpty makes a null list count as empty, so a page with no news ends
                        // paging. For example, if page 3 is empty, canLoadMore becomes false and
                        // page becomes 4, but no further request is sent.
                        canLoadMore = !listNewsResponse.news.orEmpty().isNullOrEmpty()
                        page++
                    }
                    // Cleared on both the 200 and non-200 paths so a later call can proceed.
                    isLoading = false
                    categoryDetailView.hideLoading()
                }

                // Each failure overload leaves page unchanged, so the next call retries the same
                // page number.
                override fun onFailure(
                    statusCode: Int,
                    headers: Array<out Header>?,
                    responseString: String?,
                    throwable: Throwable?
                ) {
                    super.onFailure(statusCode, headers, responseString, throwable)
                    isLoading = false
                    categoryDetailView.hideLoading()
                    categoryDetailView.onError()
                }

                override fun onFailure(
                    statusCode: Int,
                    headers: Array<out Header>?,
                    throwable: Throwable?,
                    errorResponse: JSONArray?
                ) {
                    super.onFailure(statusCode, headers, throwable, errorResponse)
                    isLoading = false
                    categoryDetailView.hideLoading()
                    categoryDetailView.onError()
                }

                override fun onFailure(
                    statusCode: Int,
                    headers: Array<out Header>?,
                    throwable: Throwable?,
                    errorResponse: JSONObject?
                ) {
                    super.onFailure(statusCode, headers, throwable, errorResponse)
                    isLoading = false
                    categoryDetailView.hideLoading()
                    categoryDetailView.onError()
                }

            })

    }
}
