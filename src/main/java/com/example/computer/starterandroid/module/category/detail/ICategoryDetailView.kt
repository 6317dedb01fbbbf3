/*
 * Callbacks the presenter uses to deliver a parsed page of news or to signal a failed request.
 */
package com.example.computer.starterandroid.module.category.detail

import com.example.computer.starterandroid.base.mvp.IBaseView
import com.example.computer.starterandroid.model.ListNewsResponse

interface ICategoryDetailView : IBaseView {

    fun onError()

    fun onGetListNewsResponse(listNewsResponse: ListNewsResponse?)

}
