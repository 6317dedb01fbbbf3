/*
 * Loads all saved news from the database on a new thread and hands it to the view, with isLoading
 * stopping a second call from starting while one runs.
 */
package com.example.computer.starterandroid.module.saved

import com.example.computer.starterandroid.base.mvp.BasePresenter

class SavedPresenter(val savedView: ISavedView) : BasePresenter() {
    var isLoading = false

    fun getAllSavedNews() {
        if (isLoading.not()) {
            isLoading = true
            savedView.showLoading()
            Thread(Runnable {
                val listSavedNews = mDBHelper.getSavedNews(mGson)
                savedView.onGetListSaved(listSavedNews)
                isLoading = false
                savedView.hideLoading()
            }).start()
        }
    }

}
