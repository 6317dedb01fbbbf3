/*
 * Loads data for the news detail screen from the network and hands the results to an
 * INewsDetailView. getNewsDetail fetches one article and passes its raw JSON to the view.
 * getRelatedNews fetches a page of news from the article's category, parses it on a worker thread
 * and delivers a ListNewsResponse. Each path has its own busy flag, which blocks repeat calls
 * until a success or failure callback clears it, and each successful request records its elapsed
 * time through logEvent.
 */
package com.example.computer.starterandroid.module.detail

import android.os.Bundle
import com.example.computer.starterandroid.app.Constant
import com.example.computer.starterandroid.base.mvp.BasePresenter
import com.example.computer.starterandroid.model.ListNewsResponse
import com.example.computer.starterandroid.model.News
import com.example.computer.starterandroid.utils.ConnectionUtils
import com.example.computer.starterandroid.utils.LogUtils
import com.example.computer.starterandroid.utils.createSuccessMeta
import com.loopj.android.http.JsonHttpResponseHandler
import cz.msebera.android.httpclient.Header
import org.json.JSONArray
import org.json.JSONObject

class NewsDetailPresenter(val newsDetailView: INewsDetailView)
    : BasePresenter() {

    /**
     * True from the start of a getNewsDetail request until one of its callbacks runs.
     */
    var isLoading = false

    /**
     * Plays the same role as isLoading for getRelatedNews, so a detail request and a related
     * request can run at the same time.
     */
    var isLoadingRelated = false

    /**
     * Page number sent with each related-news request, starting at 1.
     */
    var relatedNewPage = 1

    /**
     * When false, getRelatedNews returns without sending a request.
     */
    var canLoadMoreRelated = true

    fun getNewsDetail(newsId: String) {
        // A call made while a detail request is still running is dropped, not queued; the flag is
        // cleared once the request succeeds or fails.
        if (!isLoading) {
            isLoading = true
            newsDetailView.showLoading()
            // Calculate time get news detail
            val timeGetApi = System.currentTimeMillis()
            ConnectionUtils.getNewsDetail(newsId, object : JsonHttpResponseHandler() {
                override fun onSuccess(statusCode: Int, headers: Array<out Header>?, response: JSONObject?) {
                    super.onSuccess(statusCode, headers, response)
                    isLoading = false
                    // Elapsed time is read twice, here and again for the event, so the two values
                    // can differ slightly; a request sent at 1000 ms that returns at 1350 ms logs
                    // about 350.
                    LogUtils.d("TimeGetNewsDetal: ${System.currentTimeMillis() - timeGetApi}")
                    val b = Bundle()
                    b.putLong(Constant.KEY_TIME, System.currentTimeMillis() - timeGetApi)
                    logEvent(Constant.TIME_GET_NEWS_DETAIL, b)
                    newsDetailView.onGetNewsDetail(response)
                }

                // JsonHttpResponseHandler reports a failure through one of these three overloads,
                // depending on whether the error body parsed as an object, as an array or not at
                // all. Each overload clears the flag so a later call can retry, and hides the
                // loading indicator.
                override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, errorResponse: JSONObject?) {
                    super.onFailure(statusCode, headers, throwable, errorResponse)
                    isLoading = false
                    newsDetailView.hideLoading()
                }

                override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, errorResponse: JSONArray?) {
                    super.onFailure(statusCode, headers, throwable, errorResponse)
                    isLoading = false
                    newsDetailView.hideLoading()
                }

                override fun onFailure(statusCode: Int, headers: Array<out Header>?, responseString: String?, throwable: Throwable?) {
                    super.onFailure(statusCode, headers, responseString, throwable)
                    isLoading = false
                    newsDetailView.hideLoading()
                }
            })
        }
    }

    fun getRelatedNews(news: News) {
        if (!isLoadingRelated && canLoadMoreRelated) {
            isLoadingRelated = true
            // Calculate time get news related in category
            val timeGetApi = System.currentTimeMillis()

            // The category id is turned into text; a null category or id is sent as the string
            // "null" through Kotlin's nullable toString.
            ConnectionUtils.getListNewsInCategory(news.category?.id.toString(), relatedNewPage, object : JsonHttpResponseHandler() {
                override fun onSuccess(statusCode: Int, headers: Array<out Header>?, response: JSONObject?) {
                    super.onSuccess(statusCode, headers, response)
                    isLoadingRelated = false
                    val b = Bundle()
                    b.putLong(Constant.KEY_TIME, System.currentTimeMillis() - timeGetApi)
                    logEvent(Constant.TIME_GET_CATEGORY_DETAIL, b)
                    LogUtils.d("getRelatedNewsSuccess: ${news.title}")
                    // Parsing runs on a new thread, so onGetRelatedNews is called off the main
                    // thread, and the busy flag is already clear before parsing ends.
                    Thread(Runnable {
                        // Status is null when the response or its meta object is missing; then, as
                        // for any status other than 200, nothing reaches the view.
                        val status = response?.optJSONObject("meta")?.optInt("status")
                        if (status == 200) {
                            val listNewsResponse = ListNewsResponse()
                            // The delivered meta is newly built, not taken from the server.
                            val meta = createSuccessMeta()
                            val listNews = ArrayList<News>()
                            val jsonArrayNews = response?.optJSONArray("response")
                            jsonArrayNews?.let {
                                for (i in 0 until it.length()) {
                                    // Each array element goes back to text and is mapped to News
                                    // by Gson, in server order.
                                    val newsItem = mGson.fromJson(it.optJSONObject(i).toString(), News::class.java)
                                    listNews.add(newsItem)
                                }
                            }
                            listNewsResponse.meta = meta
                            listNewsResponse.news = listNews
                            newsDetailView.onGetRelatedNews(listNewsResponse)

                        }
                    }).start()

                }

                // These overloads cover the same three error-body shapes; here they log the title
                // and clear the flag, and no view callback is made.
                override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, errorResponse: JSONObject?) {
                    super.onFailure(statusCode, headers, throwable, errorResponse)
                    LogUtils.d("getRelatedNewsFailed: ${news.title}" )
                    isLoadingRelated = false
                }

                override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, errorResponse: JSONArray?) {
                    super.onFailure(statusCode, headers, throwable, errorResponse)
                    LogUtils.d("getRelatedNewsFailed: ${news.title}")
                    isLoadingRelated = false
                }

                override fun onFailure(statusCode: Int, headers: Array<out Header>?, responseString: String?, throwable: Throwable?) {
                    super.onFailure(statusCode, headers, responseString, throwable)
                    LogUtils.d("getRelatedNewsFailed: ${news.title}")
                    isLoadingRelated = false
                }
            })
        }
    }
}
