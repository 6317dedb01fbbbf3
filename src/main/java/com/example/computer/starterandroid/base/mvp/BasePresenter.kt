/*
 * Base for presenters. It gives each one the database helper, Gson, preferences and Application
 * taken from the app component, plus a shortcut for logging analytics events.
 */
package com.example.computer.starterandroid.base.mvp

import android.app.Application
import android.os.Bundle

import com.example.computer.starterandroid.app.AppApplication
import com.example.computer.starterandroid.db.DBHelper
import com.example.computer.starterandroid.utils.PreferenceUtils
import com.google.gson.Gson

import javax.inject.Inject

/**
 * Its fields are filled from the application's component as soon as it is built.
 */
open class BasePresenter {
    @Inject
    lateinit var mDBHelper: DBHelper

    @Inject
    lateinit var mGson: Gson

    @Inject
    lateinit var mPreferenceUtils: PreferenceUtils

    @Inject
    lateinit var application: Application

    init {
        // If mAppComponent is still null, the fields stay uninitialised, and reading any of them
        // throws UninitializedPropertyAccessException.
        AppApplication.mAppComponent?.inject(this)
    }

    fun logEvent(name: String, bundle: Bundle? = null) {
        // The event is dropped when the analytics object is null.
        AppApplication.mFirebaseAnalytics?.logEvent(name, bundle)
    }
}
