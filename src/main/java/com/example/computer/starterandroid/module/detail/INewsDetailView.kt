/*
 * Declares the callbacks for the news detail view: related news arrive as a possibly null
 * ListNewsResponse, and detail content arrives either as a list of items or as raw JSON.
 */
package com.example.computer.starterandroid.module.detail

import com.example.computer.starterandroid.base.mvp.IBaseView
import com.example.computer.starterandroid.model.ListNewsResponse
import com.example.computer.starterandroid.model.NewsDetailItem
import org.json.JSONObject

interface INewsDetailView : IBaseView {
    
    fun onGetRelatedNews(listNewsResponse: ListNewsResponse?)
    
    fun onGetNewsDetail(content : List<NewsDetailItem>)
    
    fun onGetNewsDetail(content: JSONObject?)
    
}
