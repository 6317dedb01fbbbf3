/*
 * Callback the splash screen gets once categories are stored, with elapsed milliseconds.
 */
package com.example.computer.starterandroid.module.splash

import com.example.computer.starterandroid.base.mvp.IBaseView

interface ISplashView : IBaseView {
    fun onGetCategoriesSuccess(timeExecute: Long)
}
