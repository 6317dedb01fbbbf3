/*
 * Declares the callbacks a search screen receives: a possibly null result page, or an error.
 */
package com.example.computer.starterandroid.module.search

import com.example.computer.starterandroid.base.mvp.IBaseView
import com.example.computer.starterandroid.model.ListNewsResponse

interface ISearchView : IBaseView {
    fun onSearchResult(listNewsResponse: ListNewsResponse?)
    fun onError()
}
