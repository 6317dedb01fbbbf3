/*
 * Turns a list of news items into a swipeable pager of detail screens, one NewsDetailFragment per
 * item, with the page count equal to the list size. Each page gets its item as Gson JSON and its
 * position through the fragment arguments.
 */
package com.example.computer.starterandroid.module.detail

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import com.example.computer.starterandroid.app.Constant
import com.example.computer.starterandroid.model.News
import com.google.gson.Gson

class NewsDetailPagerAdapter(fm: FragmentManager,
                             val listNews: List<News>,
                             val gson: Gson) : FragmentStatePagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        val news = listNews[position]
        val b = Bundle()
        b.putString(Constant.KEY_NEWS, gson.toJson(news))
        // Null videos count as no video, so the flag is false.
        b.putBoolean(Constant.KEY_VIDEO_NEWS, news.videos?.isNotEmpty() ?: false)
        b.putInt(Constant.KEY_POSITION, position)
        val f = NewsDetailFragment()
        f.arguments = b
        return f
    }

    override fun getCount(): Int {
        return listNews.size
    }


}
