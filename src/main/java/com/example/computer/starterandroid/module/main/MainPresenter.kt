/*
 * Reads saved categories through the base presenter's DB helper and Gson, then hands them to the
 * view synchronously.
 */
package com.example.computer.starterandroid.module.main

import com.example.computer.starterandroid.base.mvp.BasePresenter

class MainPresenter(val mainView: IMainView) : BasePresenter() {
    fun getListCategory() {
        val listCategory = mDBHelper.getSavedCategories(mGson)
        mainView.onGetListCategory(listCategory)
    }
}
