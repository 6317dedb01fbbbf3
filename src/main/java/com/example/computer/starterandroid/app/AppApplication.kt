/*
 * Starts the app process by building the Dagger AppComponent and the Firebase Analytics instance
 * into companion-object fields, logging how long those two steps took, then writing the screen
 * width and the pixel size of R.dimen._1sdp into Constant for the rest of the app to read.
 */
package com.example.computer.starterandroid.app

import android.support.multidex.MultiDexApplication
import com.example.computer.starterandroid.R
import com.example.computer.starterandroid.di.AppComponent
import com.example.computer.starterandroid.di.AppModule
import com.example.computer.starterandroid.di.DaggerAppComponent
import com.example.computer.starterandroid.utils.LogUtils
import com.google.firebase.analytics.FirebaseAnalytics

class AppApplication : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        val timeCreate = System.currentTimeMillis()
        // Code that reads mAppComponent from the companion gets null until this assignment runs.
        mAppComponent = DaggerAppComponent.builder()
                .appModule(AppModule(this))
                .build()
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        LogUtils.d("TimeCreateApp = ${System.currentTimeMillis() - timeCreate}")
        Constant.screenWidth = resources.displayMetrics.widthPixels
        Constant._1sdp = resources.getDimensionPixelSize(R.dimen._1sdp)
    }

    companion object {
        var mAppComponent: AppComponent? = null
        var mFirebaseAnalytics: FirebaseAnalytics? = null
        var SCREEN_WIDTH: Int = 0
    }
}
