/*
 * Contract for views that can show and hide a loading state.
 */
package com.example.computer.starterandroid.base.mvp

interface IBaseView {
    fun showLoading()

    fun hideLoading()
}
