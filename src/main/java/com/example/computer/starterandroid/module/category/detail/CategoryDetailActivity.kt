/*
 * Shows a paged news list for one category, which arrives as JSON in the intent, and opens a
 * tapped item in NewsDetailActivity, sometimes after an interstitial ad. createView parses the
 * category and wires the refresh, scroll-end and retry handlers, which all call the presenter's
 * loadCategoryDetail; the view callbacks here receive the results. Paging state (page,
 * canLoadMore) lives in the presenter, and a refresh resets it. Ad pacing uses counters in the
 * presenter's preference store, and showDetail saves the list under a timestamp key for the detail
 * screen.
 */
package com.example.computer.starterandroid.module.category.detail

import android.os.Bundle
import android.view.View

import com.example.computer.starterandroid.R
import com.example.computer.starterandroid.app.Constant
import com.example.computer.starterandroid.base.BaseActivity
import com.example.computer.starterandroid.custom.recyclerview.IScrollEndListener
import com.example.computer.starterandroid.model.Category
import com.example.computer.starterandroid.model.ListNewsResponse
import com.example.computer.starterandroid.model.News
import com.example.computer.starterandroid.module.detail.NewsDetailActivity
import com.example.computer.starterandroid.utils.LogUtils
import com.example.computer.starterandroid.utils.getAdRequest
import com.example.computer.starterandroid.utils.setLayoutManagerVertical
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd
import kotlinx.android.synthetic.main.activity_category_detail.*

class CategoryDetailActivity : BaseActivity(), ICategoryDetailView {
    // The presenter gets this activity as its view; its mPreferenceUtils, mGson, page and
    // canLoadMore are read and written throughout this class.
    val categoryDetailPresenter: CategoryDetailPresenter = CategoryDetailPresenter(this)
    // Assigned only when the intent extra is non-empty, so every handler that reads it is
    // registered inside that branch.
    lateinit var category: Category
    lateinit var adapter: CategoryDetailAdapter
    lateinit var popUp: InterstitialAd

    override fun onError() {
        // The retry action shows the no-connection panel while offline; otherwise it hides the
        // panel and reloads the same category.
        showErrorMessage(clParent) {
            if (!isConnected()) {
                llNoConnection?.visibility = View.VISIBLE
                showErrorNoConnection(clParent)
            } else {
                llNoConnection?.visibility = View.GONE
                categoryDetailPresenter.loadCategoryDetail(category)
            }
        }
    }

    override fun showLoading() {
        srl?.isRefreshing = true
    }

    override fun hideLoading() {
        srl?.isRefreshing = false
    }

    override fun onGetListNewsResponse(listNewsResponse: ListNewsResponse?) {
        listNewsResponse?.let {
            val list = listNewsResponse.news
            // Each page is appended to the end of the list, so a null or empty page leaves the
            // list as it was.
            if (!list.isNullOrEmpty()) {
                adapter.listNews.addAll(list)
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_category_detail

    override fun createView() {
        // Runs first so popUp exists before any click handler reads it.
        initAds()
        rvCategory?.setLayoutManagerVertical()
        adapter = CategoryDetailAdapter(ArrayList(), object : CategoryDetailAdapter.ListNewsListener {
            override fun showNewsDetail(news: News, listRawData: List<News>) {
                // Each click replaces the previous listener, so closing the ad opens the item
                // tapped last and then preloads the next ad.
                setInterAdsListener(object : AdListener() {
                    override fun onAdClosed() {
                        super.onAdClosed()
                        showDetail(listRawData, listRawData.indexOf(news))
                        popUp.loadAd(getAdRequest())
                    }
                })
                // With viewPerInter 3, counts 3, 6 and 9 qualify and 0 never does; showDetail
                // calls saveViewNewsCount, and viewPerInter must be non-zero or the Long remainder
                // throws.
                val enableInter = categoryDetailPresenter.mPreferenceUtils.isEnableInterAds
                val viewNewsCount = categoryDetailPresenter.mPreferenceUtils.viewNewsCount
                val viewPerInter = categoryDetailPresenter.mPreferenceUtils.viewPerInterAds
                // lastTimeInter comes from currentTimeMillis, so the elapsed milliseconds since
                // the last shown ad are compared against timeBeetweenInter.
                val intervalInterCondition =
                        (System.currentTimeMillis() - categoryDetailPresenter.mPreferenceUtils.lastTimeInter) >
                                categoryDetailPresenter.mPreferenceUtils.timeBeetweenInter

                LogUtils.d("enableInter = $enableInter ; viewNewsCount = $viewNewsCount ; viewPerInter = $viewPerInter ; intervalInterCondition = $intervalInterCondition")

                // The interstitial is shown only every viewPerInter views and after the minimum interval
                if (enableInter && viewNewsCount > 0 && viewNewsCount % viewPerInter == 0L
                        && popUp.isLoaded && intervalInterCondition) {
                    popUp.show()
                    // Here the detail screen is not opened directly; it opens from onAdClosed once
                    // the user dismisses the ad.
                    categoryDetailPresenter.mPreferenceUtils.lastTimeInter = System.currentTimeMillis()
                } else {
                    showDetail(listRawData, listRawData.indexOf(news))
                }
            }
        })
        rvCategory?.setAdapter(adapter)
        btBack?.setOnClickListener {
            onBackPressed()
        }
        // A missing or empty extra closes the screen instead of loading.
        val categoryData = intent.extras.getString(Constant.KEY_CATEGORY, "")
        if (categoryData.isNullOrEmpty()) {
            onBackPressed()
        } else {
            category = categoryDetailPresenter.mGson.fromJson(categoryData, Category::class.java)
            tvCategoryName?.text = category.displayName
            // Reaching the end of the list asks the presenter for the next page; the presenter
            // holds the page number.
            rvCategory?.setScrollEndListener(object : IScrollEndListener {
                override fun onScrollEnd() {
                    categoryDetailPresenter.loadCategoryDetail(category)
                }
            })
            srl?.setOnRefreshListener {
                if (!isConnected()) {
                    showErrorNoConnection(clParent)
                    return@setOnRefreshListener
                }
                // The list is cleared and paging is reset to page 1 before loading, so the first
                // page is not appended after stale items.
                adapter.listNews.clear()
                adapter.notifyDataSetChanged()
                categoryDetailPresenter.page = 1
                categoryDetailPresenter.canLoadMore = true
                llNoConnection?.visibility = View.GONE
                categoryDetailPresenter.loadCategoryDetail(category)
            }
            llNoConnection?.setOnClickListener {
                if (!isConnected()) {
                    showErrorNoConnection(clParent)
                    return@setOnClickListener
                }

                llNoConnection?.visibility = View.GONE
                categoryDetailPresenter.loadCategoryDetail(category)
            }
            // When offline at start, only the panel is shown and nothing loads until a retry or
            // refresh.
            if (!isConnected()) {
                llNoConnection?.visibility = View.VISIBLE
            } else {
                categoryDetailPresenter.loadCategoryDetail(category)
                val b = Bundle()
                b.putString("Category_Name", category.displayName.toString())
                // The category display name is sent with the analytics event.
                categoryDetailPresenter.logEvent(Constant.ACTION_SHOW_CATEGORY, b)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        setStatusBarGradiant()
    }

    fun showDetail(listNews: List<News>, position: Int) {
        categoryDetailPresenter.logEvent(Constant.ACTION_CLICK_FROM_LIST_NEWS)
        categoryDetailPresenter.mPreferenceUtils.saveViewNewsCount()
        // The same timestamp is both the key for the saved list and the KEY_TIME extra, which lets
        // the detail screen find this list.
        val time = System.currentTimeMillis().toString()
        categoryDetailPresenter.mPreferenceUtils.saveListNews(listNews, time, categoryDetailPresenter.mGson)
        val b = Bundle()
        b.putString(Constant.KEY_TIME, time)
        b.putInt(Constant.KEY_POSITION, position)
        b.putString(Constant.KEY_LIST_NEWS_TYPE, NewsDetailActivity.TYPE_LIST_NEWS)
        showActivity(NewsDetailActivity::class.java, b)
        overridePendingTransition(R.anim.slide_up, R.anim.idle)
    }

    fun setInterAdsListener(listener: AdListener) {
        popUp.adListener = listener
    }

    fun initAds() {
        // The interstitial is preloaded so that isLoaded can be true at the first click; the
        // banner adView loads only if the layout has one.
        popUp = InterstitialAd(this)
        popUp.adUnitId = getString(R.string.banner_inter_id)
        popUp.loadAd(getAdRequest())

        if (adView != null) {
            adView.loadAd(getAdRequest())
        }

    }
}
