/*
 * Sends debug, info, error, warning and JSON messages either to the Logger library or to
 * android.util.Log under BuildConfig.LOG_TAG. Every method first checks BuildConfig.LOG, so a
 * build with that flag false logs nothing.
 */
package com.example.computer.starterandroid.utils

import android.util.Log
import com.example.computer.starterandroid.BuildConfig
import com.orhanobut.logger.Logger
import org.json.JSONObject

object LogUtils {

    /**
     * Fixed at false, so each call goes to android.util.Log rather than Logger.
     */
    private val USE_LIB = false;

    fun d(message: String) {
        if (BuildConfig.LOG) {
            if (USE_LIB)
                Logger.d(message)
            else
                Log.d(BuildConfig.LOG_TAG, message)
        }
    }

    fun i(message: String) {
        if (BuildConfig.LOG) {
            if (USE_LIB)
                Logger.i(message)
            else
                Log.i(BuildConfig.LOG_TAG, message)
        }
    }

    fun e(message: String) {
        if (BuildConfig.LOG) {
            if (USE_LIB)
                Logger.e(message)
            else
                Log.e(BuildConfig.LOG_TAG, message)
        }
    }

    fun w(message: String) {
        if (BuildConfig.LOG) {
            if (USE_LIB)
                Logger.w(message)
            else
                Log.w(BuildConfig.LOG_TAG, message)
        }
    }

    /**
     * With Log, the object's toString is written at debug level after the description; with
     * Logger, the description becomes the tag.
     */
    fun json(description: String, jsonObject: JSONObject) {
        if (BuildConfig.LOG)
            if (USE_LIB)
                Logger.t(description).json(jsonObject.toString())
            else
                Log.d(BuildConfig.LOG_TAG, "$description: ${jsonObject}")
    }
}
