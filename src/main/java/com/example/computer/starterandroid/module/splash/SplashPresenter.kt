/*
 * Fetches the category list and logs the request time as an analytics event. On a 200 status it
 * replaces the stored categories on a background thread, then reports the total elapsed time to
 * the view. Only that path calls the view, so a failed request or another status leaves it
 * waiting.
 */
package com.example.computer.starterandroid.module.splash

import android.os.Bundle

import com.example.computer.starterandroid.app.Constant
import com.example.computer.starterandroid.base.mvp.BasePresenter
import com.example.computer.starterandroid.model.ListCategoryResponse
import com.example.computer.starterandroid.utils.ConnectionUtils
import com.loopj.android.http.JsonHttpResponseHandler

import cz.msebera.android.httpclient.Header

import org.json.JSONObject

class SplashPresenter(val splashView: ISplashView) : BasePresenter() {

    fun getCategories() {
        val startTime = System.currentTimeMillis()

        // Two clocks are used: timeGetApi covers only the network call for the event, while
        // startTime also covers the database save. For example, a reply at 400 ms and a save done
        // at 650 ms log 400 and pass 650.
        val timeGetApi = System.currentTimeMillis()
        ConnectionUtils.getListCategories(object : JsonHttpResponseHandler() {

            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, response: JSONObject?) {
                super.onSuccess(statusCode, headers, response)
                val b = Bundle()
                b.putLong(Constant.KEY_TIME, System.currentTimeMillis() - timeGetApi)
                logEvent(Constant.TIME_GET_LIST_CATE, b)
                // The parse and database writes run off the response thread, so
                // onGetCategoriesSuccess is called from this worker thread, which is why the
                // activity uses runOnUiThread.
                Thread {
                    val status = response?.optJSONObject("meta")?.optInt("status")
                    if (status == 200) {
                        val listCategoryResponse = mGson.fromJson(response.toString(), ListCategoryResponse::class.java)
                        val categories = listCategoryResponse.categories
                        if (categories != null) {
                            // Clearing before saving makes the stored set match the reply; null
                            // categories keep the old rows but the view is still notified.
                            mDBHelper.clearCategories()
                            categories.forEach { mDBHelper.saveCategory(it, mGson) }
                        }
                        splashView.onGetCategoriesSuccess(System.currentTimeMillis() - startTime)
                    }
                }.start()
            }
        })
    }
}
