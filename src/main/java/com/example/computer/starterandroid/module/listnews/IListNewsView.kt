/*
 * Contract a news-list screen implements so its presenter can hand back a parsed page, raw newest
 * data with its page number, or an error.
 */
package com.example.computer.starterandroid.module.listnews

import com.example.computer.starterandroid.base.mvp.IBaseView
import com.example.computer.starterandroid.model.ListNewsResponse
import com.example.computer.starterandroid.model.News
import org.json.JSONObject

interface IListNewsView : IBaseView {
    fun onGetListNews(news: List<News>?)
    fun onGetListNewsResponse(listNewsResponse: ListNewsResponse?)
    fun onError()
    fun onGetListNewest(response: JSONObject, page: Int)
}
