/*
 * Runs a paged keyword search screen: it takes a starting keyword from the launching intent, sends
 * searches through searchPresenter, and appends each non-empty page that reaches onSearchResult to
 * the adapter's list. currentKeyword and currentPage are the shared state, and a new keyword
 * resets both the page and the list. Scroll-end and retry paths reuse that state to fetch the next
 * page or the same one again. Tapping a story may first show an interstitial ad, and the detail
 * screen then opens either directly or from the ad's close callback.
 */
package com.example.computer.starterandroid.module.search

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.example.computer.starterandroid.R
import com.example.computer.starterandroid.app.Constant
import com.example.computer.starterandroid.base.BaseActivity
import com.example.computer.starterandroid.custom.recyclerview.IScrollEndListener
import com.example.computer.starterandroid.model.ListNewsResponse
import com.example.computer.starterandroid.model.News
import com.example.computer.starterandroid.module.category.detail.CategoryDetailActivity
import com.example.computer.starterandroid.module.detail.NewsDetailActivity
import com.example.computer.starterandroid.module.listnews.SimpleListNewsAdapter
import com.example.computer.starterandroid.utils.LogUtils
import com.example.computer.starterandroid.utils.getAdRequest
import com.example.computer.starterandroid.utils.setLayoutManagerVertical
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity(), ISearchView, View.OnClickListener {

    val searchPresenter: SearchPresenter = SearchPresenter(this)
    var currentKeyword = ""
    // Page to request next, starting at 1; it only advances after a page with items has been
    // appended.
    var currentPage = 1
    lateinit var adapter: SimpleListNewsAdapter
    lateinit var popUp: InterstitialAd

    // A null response changes nothing, not even the empty panel; for example, a first page of 10
    // items is appended and moves currentPage from 1 to 2, while an empty page leaves it unchanged
    // and shows llEmpty only if nothing was loaded before.
    override fun onSearchResult(searchResponse: ListNewsResponse?) {
        val listNews = searchResponse?.news
        searchResponse?.let {
            if (listNews != null && listNews.isNotEmpty()) {
                adapter.listResult.addAll(listNews)
                adapter.notifyDataSetChanged()
                currentPage++
            }

            if (adapter.listResult.isEmpty()) {
                llEmpty?.visibility = View.VISIBLE
            } else {
                llEmpty?.visibility = View.GONE
            }
        }

    }

    override fun showLoading() {
        srl?.isRefreshing = true
    }

    override fun hideLoading() {
        srl?.isRefreshing = false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_search
    }

    override fun createView() {
        // Runs first because popUp is lateinit and is read by the item listeners, and so the first
        // ad starts loading early.
        initAds()
        currentKeyword = intent?.extras?.getString(Constant.KEY_KEYWORD, "") ?: ""
        btBack?.setOnClickListener(this)
        btClose?.setOnClickListener(this)
        rvSearchResult?.setLayoutManagerVertical()
        // The adapter starts with an empty list that onSearchResult fills and a keyword change
        // clears.
        adapter = SimpleListNewsAdapter(arrayListOf(), object : SimpleListNewsAdapter.SimpleListNewsSelectListener {
            override fun onCategorySelect(news: News) {
                news.category?.let {
                    val b = Bundle()
                    b.putString(Constant.KEY_CATEGORY, searchPresenter.mGson.toJson(it))
                    showActivity(CategoryDetailActivity::class.java, b)
                }
            }

            override fun onNewsSelect(news: News, list: List<News>) {
                // The listener is installed before the show decision so that, if the ad appears,
                // the detail screen opens only once it is closed, and a new ad is then loaded for
                // the next time.
                setInterAdsListener(object : AdListener() {
                    override fun onAdClosed() {
                        super.onAdClosed()
                        var pos = 0
                        // Finds the tapped story's index in the list; if the list is empty or no
                        // id matches, pos stays 0.
                        for (i in 0..list.size - 1)
                            if (list[i].id == news.id.toString()) {
                                pos = i
                                break
                            }
                        showDetail(list, pos)

                        popUp?.let {
                            it.loadAd(getAdRequest())
                        }
                    }

                })

                var enableInter = searchPresenter.mPreferenceUtils.isEnableInterAds
                var viewNewsCount = searchPresenter.mPreferenceUtils.viewNewsCount
                var viewPerInter = searchPresenter.mPreferenceUtils.viewPerInterAds
                // True only when more than timeBeetweenInter milliseconds have passed since
                // lastTimeInter was last saved.
                var intervalInterCondition =
                    System.currentTimeMillis() - searchPresenter.mPreferenceUtils.lastTimeInter > searchPresenter.mPreferenceUtils.timeBeetweenInter
                LogUtils.d("enableInter = $enableInter ; viewNewsCount = $viewNewsCount ; viewPerInter = $viewPerInter ; intervalInterCondition = $intervalInterCondition")
                // Show the interstitial only every viewPerInter views and after the minimum interval
                if (enableInter
                    && viewNewsCount > 0
                    && viewNewsCount % viewPerInter == 0L
                    && popUp.isLoaded
                    && intervalInterCondition
                ) {
                    // lastTimeInter is saved at the moment of showing, which restarts the
                    // interval; with viewPerInter set to 3, only counts 3, 6, 9 and so on can
                    // trigger an ad.
                    popUp.show()
                    searchPresenter.mPreferenceUtils.lastTimeInter = System.currentTimeMillis()
                } else {

                    // Without an ad the detail screen opens at once, using the same index lookup
                    // as the ad-close path.
                    var pos = 0
                    for (i in 0..list.size - 1)
                        if (list[i].id == news.id.toString()) {
                            pos = i
                            break
                        }
                    showDetail(list, pos)
                }
            }

        })
        rvSearchResult?.adapter = adapter

        searchBar?.requestFocus()
        searchBar?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                LogUtils.d("Search: ${searchBar?.text.toString()}")
                val text = searchBar?.text.toString()
                // An empty query is rejected with a toast and still reports the action as handled.
                if (text.isEmpty()) {
                    makeToast(R.string.search_alert_keyword_empty)
                    return true
                }

                if (searchPresenter.isSearching) {
                }

                // A changed keyword starts over from page 1 with a cleared list; repeating the
                // same keyword asks for currentPage, which is already the next page.
                if (currentKeyword != searchBar?.text.toString()) {
                    currentKeyword = searchBar?.text.toString()
                    currentPage = 1
                    adapter.listResult.clear()
                    adapter.notifyDataSetChanged()
                    searchPresenter.canSearchMore = true
                }
                val b = Bundle()
                b.putString("Keyword", currentKeyword)
                searchPresenter.logEvent(Constant.ACTION_SEARCH, b)
                searchPresenter.search(currentKeyword, currentPage)
                return true
            }

        })

        rvSearchResult?.setScrollEndListener(object : IScrollEndListener {
            override fun onScrollEnd() {
                // Requests the page after the last one that returned items.
                searchPresenter.search(currentKeyword, currentPage)
            }

        })

        // Retry for the no-connection panel: while still offline it only shows the error again,
        // otherwise it hides the panel and repeats the search for the current keyword and page.
        llNoConnection?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (!isConnected()) {
                    showErrorNoConnection(clParent)
                } else {
                    llNoConnection?.visibility = View.GONE
                    if (currentKeyword.isNotEmpty()) {
                        searchBar?.setText(currentKeyword)
                        searchPresenter.search(currentKeyword, currentPage)
                    } else {
                        makeToast(R.string.search_alert_keyword_empty)
                    }
                }
            }

        })

        // Searches right away only when online and the launching intent supplied a keyword.
        if (!isConnected()) {
            llNoConnection?.visibility = View.VISIBLE
        } else {
            if (currentKeyword.isNotEmpty()) {
                searchBar?.setText(currentKeyword)
                searchPresenter.search(currentKeyword, currentPage)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btBack -> onBackPressed()
            // Clears only the text field; the loaded results and currentKeyword stay.
            R.id.btClose -> searchBar?.setText("")
        }
    }

    fun showDetail(listNews: List<News>, position: Int) {
        searchPresenter.logEvent(Constant.ACTION_CLICK_FROM_LIST_SEARCH)
        searchPresenter.mPreferenceUtils.saveViewNewsCount()
        val time = System.currentTimeMillis().toString()
        // The same time string is stored with the list and put in the bundle under KEY_TIME, so
        // the two are paired.
        searchPresenter.mPreferenceUtils.saveListNews(listNews, time, searchPresenter.mGson)

        val b = Bundle()
        b.putInt(Constant.KEY_POSITION, position)
        b.putString(Constant.KEY_TIME, time)
        b.putString(Constant.KEY_LIST_NEWS_TYPE, NewsDetailActivity.TYPE_LIST_NEWS)
        showActivity(NewsDetailActivity::class.java, b)
        // overridePendingTransition applies to the next pending activity transition, so it comes
        // after showActivity.
        overridePendingTransition(R.anim.slide_up, R.anim.idle)
    }

    override fun onResume() {
        super.onResume()
        setStatusBarGradiant()
    }

    // Offline errors show the no-connection panel, whose click handler above does the retry;
    // online errors use the message's own retry.
    override fun onError() {
        // When online, the error message's retry searches the same keyword and page again.
        if (!isConnected()) {
            llNoConnection?.visibility = View.VISIBLE
            showErrorNoConnection(clParent)
        } else showErrorMessage(clParent) {
            llNoConnection?.visibility = View.GONE
            val keyword = currentKeyword
            if (keyword.isNotEmpty()) {
                searchBar?.setText(keyword)
                searchPresenter.search(keyword, currentPage)
            } else {
                makeToast(R.string.search_alert_keyword_empty)
            }
        }
    }

    fun setInterAdsListener(listener: AdListener) {
        // Replaced on every story tap, so only the latest tap's close callback opens a detail
        // screen.
        popUp?.adListener = listener
    }

    fun initAds() {
        popUp = InterstitialAd(this)
        popUp?.adUnitId = this.getString(R.string.banner_inter_id)
        popUp?.loadAd(getAdRequest())
        adView?.let {
            it.loadAd(getAdRequest())
        }
    }
}
