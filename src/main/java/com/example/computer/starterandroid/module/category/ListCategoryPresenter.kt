/*
 * Fetches the category list over HTTP on behalf of a view. getListCategory shows loading and
 * starts the request through ConnectionUtils. The response handler times the call and logs the
 * elapsed milliseconds as an event. When meta.status is 200, it parses the whole response into
 * ListCategoryResponse with Gson and passes its categories to the view. Every success and failure
 * callback clears isLoading and hides loading, so isLoading is the only state carried between
 * calls.
 */
package com.example.computer.starterandroid.module.category

import android.os.Bundle

import com.example.computer.starterandroid.app.Constant
import com.example.computer.starterandroid.base.mvp.BasePresenter
import com.example.computer.starterandroid.model.ListCategoryResponse
import com.example.computer.starterandroid.utils.ConnectionUtils
import com.loopj.android.http.JsonHttpResponseHandler

import cz.msebera.android.httpclient.Header

import org.json.JSONArray
import org.json.JSONObject

class ListCategoryPresenter(val listCategoryView: IListCategoryView) : BasePresenter() {
    var isLoading = false
    fun getListCategory() {
        // Blocks overlapping requests; isLoading is cleared once the request succeeds or fails.
        if (!isLoading) {
            isLoading = true
            listCategoryView.showLoading()
            // The handler closure captures this start time, and each success computes elapsed time
            // as now minus this value.
            val timeGetApi = System.currentTimeMillis()
            ConnectionUtils.getListCategories(object : JsonHttpResponseHandler(){
                override fun onSuccess(statusCode: Int, headers: Array<out Header>?, response: JSONObject?) {
                    super.onSuccess(statusCode, headers, response)
                    val b = Bundle()
                    b.putLong(Constant.KEY_TIME, System.currentTimeMillis()-timeGetApi)
                    logEvent(Constant.TIME_GET_LIST_CATE, b)
                    val meta = response?.optJSONObject("meta")
                    // optInt gives 0 for a missing status, and a null response or meta makes the
                    // comparison false. In those cases nothing reaches the view, but loading still
                    // ends below.
                    if (meta?.optInt("status") == 200) {
                        val listCategoryResponse = mGson.fromJson(response.toString(), ListCategoryResponse::class.java)
                        listCategoryView.onGetListCategory(listCategoryResponse.categories)
                    }
                    isLoading = false
                    listCategoryView.hideLoading()
                }

                // This and the next two overloads handle string, JSON-array and JSON-object error
                // bodies, and each resets the same state.
                override fun onFailure(statusCode: Int, headers: Array<out Header>?, responseString: String?, throwable: Throwable?) {
                    super.onFailure(statusCode, headers, responseString, throwable)
                    isLoading = false
                    listCategoryView.hideLoading()
                }

                override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, errorResponse: JSONArray?) {
                    super.onFailure(statusCode, headers, throwable, errorResponse)
                    isLoading = false
                    listCategoryView.hideLoading()
                }

                override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, errorResponse: JSONObject?) {
                    super.onFailure(statusCode, headers, throwable, errorResponse)
                    isLoading = false
                    listCategoryView.hideLoading()
                }
            })
        }
    }
}
