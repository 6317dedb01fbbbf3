/*
 * Fragment for the main screen using fragment_main. It builds the news list once the view exists
 * and stops the slide countdown timer when paused.
 */
package com.example.computer.starterandroid.module.main

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View

import com.example.computer.starterandroid.R
import com.example.computer.starterandroid.base.BaseFragment
import com.example.computer.starterandroid.model.News
import com.example.computer.starterandroid.module.listnews.ListNewsGridAdapter

class MainFragment : BaseFragment() {
    companion object {
        /**
         * Slide interval in milliseconds. It can be read anywhere but changed only within
         * MainFragment.
         */
        var TIME_SCROLL_SLIDE: Long = 15000
            private set
    }

    var adapter: ListNewsGridAdapter? = null
    var countDownScrollSlide: CountDownTimer? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment instance can outlive its view, so the list is rebuilt only when there is no
        // adapter or it holds no items. An adapter with 5 items skips createListNews.
        if (adapter == null || adapter!!.itemCount <= 0) {
            createListNews()
        }
    }

    override fun createView(view: View) {
    }

    override fun getLayoutId(): Int = R.layout.fragment_main

    fun setSelectedSlide(position: Int) {
    }

    fun getSelectedSlide(): Int {
        return 0
    }

    fun createListNews() {
    }

    override fun onPause() {
        super.onPause()
        // Cancelling stops the countdown from firing while the fragment is not visible.
        countDownScrollSlide?.cancel()
    }

    override fun onResume() {
        super.onResume()
    }

    fun showDialogPostOption(news: News) {
    }

    fun scrollToTop() {
        makeToast("Scroll")
    }
}
