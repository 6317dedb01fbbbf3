/*
 * Supplies one TopNewsFragment per News in listNews, passing the item and its index as arguments.
 */
package com.example.computer.starterandroid.module.topnews

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.example.computer.starterandroid.app.Constant
import com.example.computer.starterandroid.model.News

class TopNewsPagerAdapter(val fm: FragmentManager, val listNews: List<News>) :
    FragmentPagerAdapter(fm) {
    /**
     * FragmentPagerAdapter calls this only when no fragment exists yet for the position, so each
     * call builds a new instance.
     */
    override fun getItem(position: Int): TopNewsFragment {
        val f = TopNewsFragment()
        val b = Bundle()
        b.putSerializable(Constant.KEY_NEWS, listNews[position])
        b.putInt(Constant.KEY_POSITION, position)
        f.arguments = b
        return f
    }

    override fun getCount(): Int = listNews.size
}
