/*
 * View contract that receives the saved categories loaded by the main presenter.
 */
package com.example.computer.starterandroid.module.main

import com.example.computer.starterandroid.base.mvp.IBaseView
import com.example.computer.starterandroid.model.Category

interface IMainView : IBaseView {
    fun onGetListCategory(listCategory: List<Category>)
}
