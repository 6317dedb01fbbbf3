/*
 * Loads pages of news for an IListNewsView through ConnectionUtils with asynchronous JSON
 * handlers. The shared flag isLoading drops calls made while a request is in flight, and the
 * shared counter page chooses which page to fetch. Each request shows loading, logs its duration
 * as an event, and passes data to the view only when the body's meta status is 200. Every failure
 * callback clears the flag, hides loading and reports onError.
 */
package com.example.computer.starterandroid.module.listnews

import android.os.Bundle
import com.example.computer.starterandroid.app.Constant
import com.example.computer.starterandroid.base.mvp.BasePresenter
import com.example.computer.starterandroid.model.ListNewsResponse
import com.example.computer.starterandroid.utils.ConnectionUtils
import com.loopj.android.http.JsonHttpResponseHandler
import cz.msebera.android.httpclient.Header
import org.json.JSONArray
import org.json.JSONObject

class ListNewsPresenter(val listNewsView: IListNewsView) : BasePresenter() {
    /**
     * Set before each request and cleared in the callbacks. For getListNewest, the view clears it
     * after a successful load.
     */
    var isLoading = false
    /**
     * Starts at 1 and is advanced only by a successful category load, yet both loaders read it.
     */
    var page = 1
    /**
     * Becomes false once a category page returns no news, after which loadCategoryDetail does
     * nothing. getListNewest does not check this flag.
     */
    var canLoadMore = true
    fun getListNewest() {
        if (!isLoading) {
            isLoading = true
            listNewsView.showLoading()
            // Captured before the request so the callback can log the elapsed milliseconds.
            val timeGetApi = System.currentTimeMillis()
            ConnectionUtils.getListNewest(page, object : JsonHttpResponseHandler() {
                override fun onSuccess(statusCode: Int, headers: Array<out Header>?, response: JSONObject?) {
                    super.onSuccess(statusCode, headers, response)
                    logEvent(Constant.TIME_GET_HOME, Bundle().apply {
                        putLong(Constant.KEY_TIME, System.currentTimeMillis() - timeGetApi)
                    })
                    // Only a meta status of 200 reaches the view, which clears isLoading once the
                    // page is shown. Any other status produces neither data nor onError, and frees
                    // the guard here.
                    if (response?.optJSONObject("meta")?.optInt("status") == 200) {
                        // The inner response object goes to the view unparsed, along with the
                        // current page number. This method never changes page.
                        listNewsView.onGetListNewest(response?.optJSONObject("response")!!, page)
                    } else {
                        isLoading = false
                        listNewsView.hideLoading()
                    }
                }

                // The three onFailure overloads cover text, JSON array and JSON object error
                // bodies, and all three react the same way.
                override fun onFailure(statusCode: Int, headers: Array<out Header>?, responseString: String?, throwable: Throwable?) {
                    super.onFailure(statusCode, headers, responseString, throwable)
                    isLoading = false
                    listNewsView.hideLoading()
                    listNewsView.onError()
                }

                override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, errorResponse: JSONArray?) {
                    super.onFailure(statusCode, headers, throwable, errorResponse)
                    isLoading = false
                    listNewsView.hideLoading()
                    listNewsView.onError()
                }

                override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, errorResponse: JSONObject?) {
                    super.onFailure(statusCode, headers, throwable, errorResponse)
                    isLoading = false
                    listNewsView.hideLoading()
                    listNewsView.onError()
                }
            })
        }
    }

    fun loadCategoryDetail(categoryId: String) {
        // Both guards must pass, so a call is ignored while a load is running or after an empty
        // page.
        if (!isLoading && canLoadMore) {
            isLoading = true
            listNewsView.showLoading()
            val timeGetApi = System.currentTimeMillis()
            ConnectionUtils.getListNewsInCategory(categoryId, page, object : JsonHttpResponseHandler() {
                override fun onSuccess(statusCode: Int, headers: Array<out Header>?, response: JSONObject?) {
                    super.onSuccess(statusCode, headers, response)
                    logEvent(Constant.TIME_GET_CATEGORY_DETAIL, Bundle().apply {
                        putLong(Constant.KEY_TIME, System.currentTimeMillis() - timeGetApi)
                    })
                    if (response?.optJSONObject("meta")?.optInt("status") == 200) {
                        // The whole body, meta included, is parsed by Gson into ListNewsResponse.
                        val listNewsResponse = mGson.fromJson<ListNewsResponse>(response.toString(), ListNewsResponse::class.java)
                        listNewsView.onGetListNewsResponse(listNewsResponse)
                        // A null news list counts as empty, so for example an empty page 4 stops
                        // further loads. The view receives the response before canLoadMore and
                        // page change.
                        canLoadMore = !(listNewsResponse.news ?: listOf()).isEmpty()
                        // Advanced only on status 200, so a non-200 reply leaves page as it was
                        // and the next call asks for the same page again.
                        page++
                    }
                    // Runs for every success whatever the status, so a non-200 reply ends the load
                    // without calling onError.
                    isLoading = false
                    listNewsView.hideLoading()
                }

                // Leaves page and canLoadMore untouched, so a retry requests the same page.
                override fun onFailure(statusCode: Int, headers: Array<out Header>?, responseString: String?, throwable: Throwable?) {
                    super.onFailure(statusCode, headers, responseString, throwable)
                    isLoading = false
                    listNewsView.hideLoading()
                    listNewsView.onError()
                }

                override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, errorResponse: JSONArray?) {
                    super.onFailure(statusCode, headers, throwable, errorResponse)
                    isLoading = false
                    listNewsView.hideLoading()
                    listNewsView.onError()
                }

                override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, errorResponse: JSONObject?) {
                    super.onFailure(statusCode, headers, throwable, errorResponse)
                    isLoading = false
                    listNewsView.hideLoading()
                    listNewsView.onError()
                }
            })
        }
    }


}
