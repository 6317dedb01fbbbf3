/*
 * Supplies one ListNewsFragment page per category to a fragment pager. Page 0 is a home page: its
 * fragment gets no arguments and its title is the fixed "Home". Every other page passes its
 * category's id and name in a Bundle and takes its title from displayName.
 */
package com.example.computer.starterandroid.module

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.example.computer.starterandroid.app.Constant
import com.example.computer.starterandroid.model.Category
import com.example.computer.starterandroid.module.listnews.ListNewsFragment

class CategoryFragmentPagerAdapter(fm: FragmentManager, val listCategory : List<Category>) : FragmentPagerAdapter(fm) {

    var fragmentMap : MutableMap <String, ListNewsFragment> = linkedMapOf()

    override fun getItem(position: Int): Fragment {

        // Position 0 never reads listCategory[0], so the list's first entry only adds to getCount
        // and is otherwise ignored.
        if (position != 0) {
            val b = Bundle()
            b.putString(Constant.KEY_CATEGORY, listCategory[position].id.toString())
            b.putString(Constant.KEY_CATEGORY_NAME, listCategory[position].name.toString())
            val f = ListNewsFragment()
            f.arguments = b

            return f
        } else {
            val f = ListNewsFragment()
            return f
        }
    }

    override fun getCount(): Int = listCategory.size

    override fun getPageTitle(position: Int): CharSequence? {
        return if (position != 0) listCategory[position].displayName.toString() else "Home"
    }
}
