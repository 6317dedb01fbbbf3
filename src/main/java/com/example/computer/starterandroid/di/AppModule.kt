/*
 * Dagger module providing app-wide singletons from the Application it is built with: the
 * Application itself, a DBHelper and a PreferenceUtils both created with it, and one shared Gson
 * instance.
 */
package com.example.computer.starterandroid.di

import android.app.Application

import com.example.computer.starterandroid.db.DBHelper
import com.example.computer.starterandroid.utils.PreferenceUtils
import com.google.gson.Gson

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Suppress("unused")
@Module
class AppModule(val mApplication: Application) {

    @Provides
    @Singleton
    fun provideAppApplication(): Application {
        return mApplication
    }

    @Provides
    @Singleton
    fun provideDBHelper(): DBHelper {
        return DBHelper(mApplication)
    }

    @Provides
    @Singleton
    fun providePreferenceUtils(): PreferenceUtils {
        return PreferenceUtils(mApplication)
    }

    @Provides
    @Singleton
    fun provideGson(): Gson {
        return Gson()
    }
}
