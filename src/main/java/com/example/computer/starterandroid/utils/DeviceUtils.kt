/*
 * Stateless helpers for the soft keyboard, status bar height, opening a link and screen size. Each
 * works from the Context or Activity it is given.
 */
package com.example.computer.starterandroid.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.inputmethod.InputMethodManager

object DeviceUtils {

    fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the decor view's window token, so the keyboard is hidden whichever view in the
        // window has focus.
        imm.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
    }

    fun showKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Does nothing when no view in the activity has focus.
        activity.currentFocus?.let { imm.showSoftInput(it, InputMethodManager.SHOW_IMPLICIT) }
    }

    fun getStatusBarHeight(context: Context): Int {
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the platform has no such dimen, and the height is then
        // reported as 0.
        return if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
    }

    fun openWebsite(context: Context, url: String) {
        // startActivity throws ActivityNotFoundException when no app can handle viewing this URI.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * Width and height come from the current display metrics in pixels, so they follow the current
     * orientation.
     */
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
