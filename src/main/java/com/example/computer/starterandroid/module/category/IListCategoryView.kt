/*
 * Contract the category presenter reports the loaded list to, which may be null.
 */
package com.example.computer.starterandroid.module.category

import com.example.computer.starterandroid.base.mvp.IBaseView
import com.example.computer.starterandroid.model.Category

interface IListCategoryView : IBaseView {
    fun onGetListCategory(categories: List<Category>?)
}
