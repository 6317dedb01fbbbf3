/*
 * Keeps app settings in one private SharedPreferences file as typed properties and paired save/get
 * methods, covering interstitial-ad timing and counts, banner and inter toggles, a notification id
 * and text size. Each write puts one key and commits it synchronously, and each read falls back to
 * a default from Constant or a literal. News lists are not written to the file: they are held in
 * the in-memory Constant.listDataMap under "Time_<time>" keys. Image lists are stored in the file
 * as JSON text under "Image_<time>" keys, and clearAllListNews removes both kinds.
 */
package com.example.computer.starterandroid.utils

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

import com.example.computer.starterandroid.app.Constant
import com.example.computer.starterandroid.model.News
import com.google.gson.Gson

import org.json.JSONArray

class PreferenceUtils(application: Application) {
    /**
     * Being a nullable var, this is reached through safe calls in most accessors, so a null
     * preference makes those reads return their default and makes those writes do nothing.
     */
    var mPreference: SharedPreferences? =
            application.getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE)
    var gson: Gson? = Gson()

    var lastTimeInter: Long
        get() {
            return mPreference?.getLong("last_time_inter", 0L) ?: 0L
        }
        set(lastTimeInter) {
            mPreference?.edit()?.putLong("last_time_inter", lastTimeInter)?.commit()
        }

    var isEnableBannerInRecyclerViewDetail: Boolean
        get() {
            return mPreference?.getBoolean("enable_banner_recycler_view_detail", Constant.DEFAULT_CONFIG_ENABLE_BANNER_RECYCLER_VIEW_DETAIL)
                    ?: Constant.DEFAULT_CONFIG_ENABLE_BANNER_RECYCLER_VIEW_DETAIL
        }
        set(isEnableBanner) {
            mPreference?.edit()?.putBoolean("enable_banner_recycler_view_detail", isEnableBanner)?.commit()
        }

    /**
     * Reads the same "mtime_between_inter" key that saveTimeBeetweenInter writes, defaulting to
     * 60000 when nothing is stored.
     */
    val timeBeetweenInter: Long get() {
        return mPreference?.getLong("mtime_between_inter", 60000L) ?: 60000L
    }

    fun saveTimeBeetweenInter(time: Long) {
        mPreference?.edit()?.putLong("mtime_between_inter", time)?.commit()
    }


    val viewNewsCount: Long get() {
        return mPreference?.getLong("view_news_count", 0) ?: 0
    }

    fun saveViewNewsCount() {
        // Reads the current count and writes it back plus one, so a stored 4 becomes 5, and the
        // first call on an empty file stores 1.
        mPreference?.edit()?.putLong("view_news_count", viewNewsCount + 1)?.commit()
    }

    fun setTextItemLengthToShowAds(length: Long) {
        mPreference?.edit()?.putLong("text_item_length_to_show_ads", length)?.commit()
    }

    val textItemLengthToShowAds: Long get() {
        return mPreference?.getLong("text_item_length_to_show_ads", 100) ?: 100
    }

    fun setViewPerInterAds(view: Long) {
        mPreference?.edit()?.putLong("view_per_inter", view)?.commit()
    }

    val viewPerInterAds: Long get() {
        return mPreference?.getLong("view_per_inter", Constant.DEFAULT_CONFIG_VIEW_PER_INTER)
                ?: Constant.DEFAULT_CONFIG_VIEW_PER_INTER
    }

    fun setEnableInterAds(isEnable: Boolean) {
        mPreference?.edit()?.putBoolean("enable_inter", isEnable)?.commit()
    }

    val isEnableInterAds: Boolean get() {
        return mPreference?.getBoolean("enable_inter", Constant.DEFAULT_CONFIG_ENABLE_INTER)
                ?: Constant.DEFAULT_CONFIG_ENABLE_INTER

    }

    fun saveListNews(listNews: List<News>, time: String) {
        Constant.listDataMap["Time_$time"] = listNews
    }

    fun saveListNews(listNews: List<News>, time: String, gson: Gson) {
        saveListNews(listNews, time)
    }

    fun getListNews(time: String): List<News> {
        // The key is the time string with a "Time_" prefix, so "morning" looks up "Time_morning".
        // A missing key yields a fresh empty list rather than null.
        return if (Constant.listDataMap.contains("Time_$time")) {
            Constant.listDataMap["Time_$time"]!!
        } else {
            mutableListOf()
        }
    }

    fun getListNews(time: String, gson: Gson): List<News> {
        return getListNews(time)
    }

    fun saveListImage(listImage: List<String>, time: String, gson: Gson) {
        // Gson turns the list into a JSON array string such as ["a.jpg","b.jpg"], which
        // getListImage parses back with org.json.
        val data = gson.toJson(listImage)
        mPreference?.edit()?.putString("Image_$time", data)?.commit()
    }

    fun getListImage(time: String, gson: Gson): List<String> {
        val listImage = mutableListOf<String>()
        val data = mPreference?.getString("Image_$time", "")
        // A missing key reads as the empty string and gives an empty list.
        if (!data.isNullOrEmpty()) {
            val jsonArrayListImages = JSONArray(data)
            for (i in 0 until jsonArrayListImages.length()) {
                listImage.add(jsonArrayListImages.optString(i))
            }
        }
        return listImage
    }

    fun clearAllListNews() {
        // Matching keys are collected first, then each is removed with its own commit. The news
        // lists themselves live in Constant.listDataMap, which is emptied too.
        Constant.listDataMap.clear()
        // Only keys with these two prefixes are removed, so the ad, banner, notify and text-size
        // settings are kept.
        mPreference?.all?.keys?.filter { key ->
            key.startsWith("Time_") || key.startsWith("Image_")
        }?.forEach { keyInPreference ->
            LogUtils.d("keyInPreference: $keyInPreference")
            mPreference?.edit()?.remove(keyInPreference)?.commit()
        }
    }

    fun saveNotify(id: Int) {
        mPreference?.edit()?.putInt("notify_id", id)?.commit()
    }

    val notify: Int get() {
        // Returns 1 when no id has been saved yet.
        return mPreference!!.getInt("notify_id", 1)
    }

    fun saveTextSize(textSize: String) {
        mPreference?.edit()?.putString("text_size", textSize)?.commit()
    }

    fun getTextSize(): String {
        return mPreference!!.getString("text_size", "normal")
    }
}
