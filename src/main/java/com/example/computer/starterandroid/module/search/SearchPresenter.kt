/*
 * Runs a keyword search for one page through ConnectionUtils and reports loading, results and
 * errors to the ISearchView. Two flags gate each call: isSearching drops a new request while one
 * is in flight, and canSearchMore stops requests once a page returns no news. Every callback path
 * clears isSearching and hides loading. A successful reply also logs the request's elapsed time as
 * an analytics event before it is checked and parsed.
 */
package com.example.computer.starterandroid.module.search

import android.os.Bundle

import com.example.computer.starterandroid.app.Constant
import com.example.computer.starterandroid.base.mvp.BasePresenter
import com.example.computer.starterandroid.model.ListNewsResponse
import com.example.computer.starterandroid.utils.ConnectionUtils
import com.loopj.android.http.JsonHttpResponseHandler

import cz.msebera.android.httpclient.Header

import org.json.JSONArray
import org.json.JSONObject

class SearchPresenter(val searchView: ISearchView) : BasePresenter() {
    /**
     * Set before the request and cleared in every callback, so overlapping search calls are
     * dropped, not queued.
     */
    var isSearching = false
    /**
     * Nothing in this class sets it back to true, so once it is false every later search call does
     * nothing.
     */
    var canSearchMore = true
    fun search(keyword: String, page: Int) {
        if (!isSearching && canSearchMore) {
            isSearching = true

            searchView.showLoading()

            val timeGetApi = System.currentTimeMillis()
            ConnectionUtils.search(keyword, page, object : JsonHttpResponseHandler() {
                override fun onFailure(statusCode: Int, headers: Array<out Header>?, responseString: String?, throwable: Throwable?) {
                    super.onFailure(statusCode, headers, responseString, throwable)
                    isSearching = false
                    searchView.hideLoading()
                    searchView.onError()
                }

                // The three failure overloads behave the same; the handler picks one by how it
                // could parse the error body (string, array or object).
                override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, errorResponse: JSONArray?) {
                    super.onFailure(statusCode, headers, throwable, errorResponse)
                    isSearching = false
                    searchView.hideLoading()
                    searchView.onError()
                }

                override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, errorResponse: JSONObject?) {
                    super.onFailure(statusCode, headers, throwable, errorResponse)
                    isSearching = false
                    searchView.hideLoading()
                    searchView.onError()
                }

                override fun onSuccess(statusCode: Int, headers: Array<out Header>?, response: JSONObject?) {
                    super.onSuccess(statusCode, headers, response)
                    val b = Bundle()
                    // Network time only, for example a request started at 1000 ms and answered at
                    // 1350 ms logs 350.
                    b.putLong(Constant.KEY_TIME, System.currentTimeMillis() - timeGetApi)
                    logEvent(Constant.TIME_SEARCH, b)

                    // Null when the response or its meta object is missing; any status other than
                    // 200 shows no result and leaves canSearchMore as it was, but loading is still
                    // hidden below.
                    val status = response?.optJSONObject("meta")?.optInt("status")
                    if (status == 200) {
                        val listNewsResponse = mGson.fromJson(response.toString(), ListNewsResponse::class.java)
                        searchView.onSearchResult(listNewsResponse)

                        // A null or empty news list marks the end, so a page returning [] turns
                        // canSearchMore false.
                        canSearchMore = !listNewsResponse.news.isNullOrEmpty()
                    }

                    isSearching = false
                    searchView.hideLoading()
                }
            })
        }
    }
}
