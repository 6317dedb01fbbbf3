/*
 * Declares the callback through which a view receives the loaded saved-news list.
 */
package com.example.computer.starterandroid.module.saved

import com.example.computer.starterandroid.base.mvp.IBaseView
import com.example.computer.starterandroid.model.News

interface ISavedView : IBaseView {
    fun onGetListSaved(listSavedNews: List<News>)
}
