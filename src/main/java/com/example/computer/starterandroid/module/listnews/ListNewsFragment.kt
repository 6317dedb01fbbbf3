/*
 * Shows a list of news for one category, or the newest news when no category id is given, in a
 * RecyclerView. The category name decides whether ListNewsAdapter or VideoAdapter backs the list.
 * onViewCreated sets up swipe-to-refresh, the end-of-scroll listener and the no-connection banner,
 * then asks ListNewsPresenter for the first page. The callbacks onGetListNewsResponse and
 * onGetListNewest add the items to whichever adapter exists and notify it on the UI thread.
 * Tapping an item goes through showNewsDetail, which may show an interstitial ad first, then
 * showDetail saves the list to preferences and opens NewsDetailActivity at the tapped position.
 */
package com.example.computer.starterandroid.module.listnews

import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.example.computer.starterandroid.MainActivity
import com.example.computer.starterandroid.R
import com.example.computer.starterandroid.app.Constant
import com.example.computer.starterandroid.base.BaseFragment
import com.example.computer.starterandroid.custom.recyclerview.IScrollEndListener
import com.example.computer.starterandroid.model.ListNewsResponse
import com.example.computer.starterandroid.model.News
import com.example.computer.starterandroid.module.detail.NewsDetailActivity
import com.example.computer.starterandroid.utils.LogUtils
import com.example.computer.starterandroid.utils.getAdRequest
import com.example.computer.starterandroid.utils.setLayoutManagerVertical
import com.google.android.gms.ads.AdListener
import kotlinx.android.synthetic.main.fragment_news.*
import org.json.JSONObject

/**
 * Serves as the presenter's view, as the list's scroll-end listener and as the adapters' click
 * listener, so the presenter, the RecyclerView and the adapters all call back into this one
 * object.
 */
class ListNewsFragment : BaseFragment(), IListNewsView, IScrollEndListener,
        ListNewsAdapter.ListNewsListener {

    /**
     * Empty means the newest feed: every load path below calls getListNewest when this is empty
     * and loadCategoryDetail with it otherwise. onViewCreated fills it from the fragment
     * arguments.
     */
    var categoryId: String = ""

    /**
     * Picks the adapter, because isVideoCategory compares this name with Video.
     */
    var categoryName: String = ""

    private var isVideoCategory: Boolean = false

    /**
     * At most one of adapter and videoAdapter is ever created, in onViewCreated. While both are
     * null, onViewCreated treats the list as not yet set up.
     */
    var adapter: ListNewsAdapter? = null

    var videoAdapter: VideoAdapter? = null

    fun setVideoCategory(isVideoCategory: Boolean) {
        this.isVideoCategory = isVideoCategory
    }

    fun isVideoCategory(): Boolean {
        LogUtils.d("CategoryName = $categoryName")
        // The match ignores case, so "video" and "VIDEO" also select VideoAdapter.
        return categoryName.equals("Video", true)
    }

    override fun onScrollEnd() {

    }

    /**
     * Built along with the fragment and kept for its whole life. This class reads and writes its
     * page, canLoadMore and isLoading fields and uses its mGson and mPreferenceUtils.
     */
    val listNewsPresenter: ListNewsPresenter = ListNewsPresenter(this)

    override fun getLayoutId(): Int {
        return R.layout.fragment_news
    }

    override fun showLoading() {
        // The safe call makes this do nothing when the synthetic lookup of srl gives null, as it
        // does when no view exists.
        srl?.isRefreshing = true
    }

    override fun hideLoading() {
        srl?.isRefreshing = false
    }

    override fun onError() {
        // The block acts as a retry. Offline, it shows the banner and the no-connection error
        // again. Online, it hides the banner and reloads from the same source as the first load.
        showErrorMessage(clParent) {
            if (mActivity != null) {
                if (!mActivity!!.isConnected()) {
                    llNoConnection?.visibility = View.VISIBLE
                    showErrorNoConnection(clParent)
                } else {
                    llNoConnection?.visibility = View.GONE
                    if (categoryId.isEmpty()) {
                        listNewsPresenter.getListNewest()
                    } else {
                        listNewsPresenter.loadCategoryDetail(categoryId)
                    }
                }
            }

        }
    }

    override fun onGetListNews(news: List<News>?) {

    }

    override fun onGetListNewsResponse(listNewsResponse: ListNewsResponse?) {
        // The merge and the adapter notifications run on the UI thread, so the list never changes
        // under the RecyclerView. Items whose containNews check finds a match are skipped, so a
        // repeated page adds nothing twice.
        Thread(Runnable {
            // A null or empty page changes nothing: isLoading, the spinner and both adapters stay
            // as they were.
            if (listNewsResponse != null && listNewsResponse.news != null && listNewsResponse.news!!.isNotEmpty()) {

                val timePrepareData = System.currentTimeMillis()
                listNewsPresenter.isLoading = false
                LogUtils.d("TimePrepareData cate $categoryName = ${System.currentTimeMillis() - timePrepareData}")
                mActivity?.runOnUiThread {
                    adapter?.let {
                        for (news in listNewsResponse.news!!) {
                            if (!it.containNews(news))
                                it.listData.add(news)
                        }
                    }

                    videoAdapter?.let {
                        for (news in listNewsResponse.news!!) {
                            if (!it.containNews(news))
                                it.listData.add(news)
                        }
                    }
                    hideLoading()
                    val timeNotify = System.currentTimeMillis()
                    adapter?.notifyDataSetChanged()
                    videoAdapter?.notifyDataSetChanged()
                    LogUtils.d("TimeNotify cate $categoryName = ${System.currentTimeMillis() - timeNotify}")
                }
            }
        }).start()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only set up the list the first time the view is created
        if (adapter == null && videoAdapter == null) {
            // Pull to refresh. Offline it only shows the error. Online it empties both adapters,
            // resets the presenter to page 1 with load-more turned back on, and reloads from the
            // start.
            srl?.setOnRefreshListener {
                mActivity?.let {
                    if (!it.isConnected()) {
                        showErrorNoConnection(clParent)
                    } else {
                        adapter?.listData?.clear()
                        adapter?.notifyDataSetChanged()
                        videoAdapter?.listData?.clear()
                        videoAdapter?.notifyDataSetChanged()
                        // Starting again at 1 makes the reload begin from the first page.
                        // onGetListNewest then advances it, so 1 becomes 2 after the first
                        // refreshed page.
                        listNewsPresenter.page = 1
                        listNewsPresenter.canLoadMore = true
                        llNoConnection?.visibility = View.GONE
                        if (categoryId.isEmpty()) {
                            listNewsPresenter.getListNewest()
                        } else {
                            listNewsPresenter.loadCategoryDetail(categoryId)
                        }
                    }
                }
            }
            rvNews?.setLayoutManagerVertical()
            rvNews?.scrollEndListener = this

            // Missing arguments and missing keys both give an empty string, so the fragment then
            // falls back to the newest feed.
            categoryId = arguments?.getString(Constant.KEY_CATEGORY, "") ?: ""
            categoryName = arguments?.getString(Constant.KEY_CATEGORY_NAME, "") ?: ""
            // This has to come after categoryName is assigned, because isVideoCategory reads that
            // name.
            if (!isVideoCategory()) {
                adapter = ListNewsAdapter(ArrayList(), this)
                rvNews?.adapter = adapter
            } else {
                videoAdapter = VideoAdapter(ArrayList(), this)
                rvNews?.adapter = videoAdapter
            }

            // This replaces the listener set just above. Reaching the end of the list calls this
            // object, not the fragment's own empty onScrollEnd, and loads the next page from the
            // same source.
            rvNews?.scrollEndListener = object : IScrollEndListener {
                override fun onScrollEnd() {
                    if (categoryId.isEmpty()) {
                        listNewsPresenter.getListNewest()
                    } else {
                        listNewsPresenter.loadCategoryDetail(categoryId)
                    }
                }
            }

            // Tapping the banner retries. It stays visible while offline and hides once the load
            // is started.
            llNoConnection?.setOnClickListener {
                mActivity?.let {
                    if (!it.isConnected()) {
                        showErrorNoConnection(clParent)
                    } else {
                        llNoConnection?.visibility = View.GONE
                        if (categoryId.isEmpty()) {
                            listNewsPresenter.getListNewest()
                        } else {
                            listNewsPresenter.loadCategoryDetail(categoryId)
                        }
                    }
                }
            }

            // If the device is offline on first creation, the banner shows and no load starts. The
            // listeners above are already in place, so a banner tap or a pull to refresh does the
            // first load later.
            if (mActivity != null && !mActivity!!.isConnected()) {
                llNoConnection?.visibility = View.VISIBLE
                return
            }

            if (categoryId.isEmpty()) {
                listNewsPresenter.getListNewest()
            } else {
                listNewsPresenter.loadCategoryDetail(categoryId)
            }
        }
    }

    /**
     * Parses a raw JSON page. Each object in the nHome array is read first, then each in home, all
     * through the presenter's Gson, so a response with both keys yields both lists in that order.
     * A key that is absent is skipped.
     */
    override fun onGetListNewest(response: JSONObject, page: Int) {
        Thread(Runnable {
                if (response != null) {
                    val timePrepareData = System.currentTimeMillis()
                    val listData = mutableListOf<News>()
                    for (key in listOf("nHome", "home")) {
                        if (response.has(key)) {
                            val jsonArrayListNews = response.optJSONArray(key)
                            for (i in 0 until jsonArrayListNews.length()) {
                                val jsonObjectNews = jsonArrayListNews.optJSONObject(i)
                                val news = listNewsPresenter.mGson.fromJson(
                                        jsonObjectNews.toString(),
                                        News::class.java)
                                listData.add(news)
                            }
                        }
                    }
                    LogUtils.d("ListDataSize = ${listData.size}")
                    // This advances for every response, even one that produced no items, so each
                    // callback moves the presenter on by one page.
                    listNewsPresenter.page++
                    LogUtils.d("TimePrepareData cate $categoryName = ${System.currentTimeMillis() - timePrepareData}")

                    // The parsed items join the adapters on the UI thread, right before the notify.
                    mActivity?.runOnUiThread {
                        // Unlike onGetListNewsResponse, there is no duplicate check here: every
                        // parsed item is appended to each adapter that exists.
                        if (listData.size > 0) {
                            if (adapter != null && adapter?.listData != null)
                                adapter?.listData?.addAll(listData)
                            if (videoAdapter != null && videoAdapter?.listData != null)
                                videoAdapter?.listData?.addAll(listData)
                        }
                        val timeNotify = System.currentTimeMillis()
                        // The spinner is hidden and isLoading is cleared even when the page was
                        // empty, so the next scroll to the end can ask again.
                        hideLoading()
                        adapter?.notifyDataSetChanged()
                        videoAdapter?.notifyDataSetChanged()
                        LogUtils.d("videoAdapter size: ${videoAdapter?.itemCount}")
                        listNewsPresenter.isLoading = false
                        LogUtils.d("TimeNotify cate $categoryName = ${System.currentTimeMillis() - timeNotify}")
                    }
                }
        }).start()
    }

    override fun createView(view: View) {

    }

    /**
     * Decides whether an interstitial ad comes before the detail screen. The close listener is set
     * first. When a shown ad closes, the next ad starts loading and the detail then opens. Every
     * other path opens the detail at once.
     */
    override fun showNewsDetail(news: News, listRawData: List<News>) {
        mActivity?.let {
            if (it is MainActivity) {
                it.setInterAdsListener(object :
                        AdListener() {
                    override fun onAdClosed() {
                        super.onAdClosed()
                        it.popUp.loadAd(getAdRequest())

                        var pos = 0
                        for (i in 0..listRawData.size - 1) {
                            if (listRawData[i].id.equals(news.id.toString())) {
                                pos = i
                                break
                            }
                        }
                        showDetail(listRawData, pos)
                    }
                })

                val enableInter = listNewsPresenter.mPreferenceUtils.isEnableInterAds
                val viewNewsCount = listNewsPresenter.mPreferenceUtils.viewNewsCount
                val viewPerInter = listNewsPresenter.mPreferenceUtils.viewPerInterAds
                // True when more time than timeBeetweenInter has passed since lastTimeInter. Both
                // are compared in currentTimeMillis units. For example, last shown at 1000 with a
                // gap of 600 and now at 1700 gives 700 > 600, so the check passes.
                val intervalInterCondition = System.currentTimeMillis() - listNewsPresenter.mPreferenceUtils.lastTimeInter > listNewsPresenter.mPreferenceUtils.timeBeetweenInter
                LogUtils.d("enableInter = $enableInter ; " +
                        "viewNewsCount = $viewNewsCount ; " +
                        "viewPerInter = $viewPerInter ; " +
                        "intervalInterCondition = $intervalInterCondition")
                // No ad is considered until the stored view count is above zero. showDetail calls
                // saveViewNewsCount on every opened item.
                if (
                        enableInter
                        && viewNewsCount > 0){
                    // An ad shows only when the count is a multiple of viewPerInter, the ad is
                    // loaded and the time gap has passed. With viewPerInter 3, counts 3, 6 and 9
                    // qualify. The count is checked before this tap's own view is saved.
                    if (viewNewsCount % viewPerInter == 0L
                        && it.popUp.isLoaded
                        && intervalInterCondition) {
                        it.popUp.show()
                        // Recording the time the ad is shown starts the next waiting gap.
                        listNewsPresenter.mPreferenceUtils.lastTimeInter = System.currentTimeMillis()
                    }
                    else {
                        // Finds the position of the first item whose id equals the tapped item's
                        // id as a string. If nothing matches, pos stays 0 and the first item
                        // opens.
                        var pos = 0
                        for (i in 0..listRawData.size - 1) {
                            if (listRawData[i].id.equals(news.id.toString())) {
                                pos = i
                                break
                            }
                        }
                        showDetail(listRawData, pos)
                    }
                } else {
                    var pos = 0
                    for (i in 0..listRawData.size - 1) {
                        if (listRawData[i].id.equals(news.id.toString())) {
                            pos = i
                            break
                        }
                    }
                    showDetail(listRawData, pos)
                }
            }
        }
    }

    /**
     * Smooth-scrolls to the top. After 500 ms it checks the first visible item and jumps straight
     * to position 0 if the smooth scroll has not arrived there.
     */
    fun scrollToTop(){
        rvNews?.let {
            val llm = it.layoutManager as LinearLayoutManager
            it.smoothScrollToPosition(0)
            Handler().postDelayed({
                val findFirstVisibleItemPosition = llm.findFirstVisibleItemPosition()
                LogUtils.d("findFirstVisibleItemPosition = ${findFirstVisibleItemPosition}")
                if (findFirstVisibleItemPosition != 0) {
                    it.scrollToPosition(0)
                }
            }, 500)
        }
    }

    /**
     * Saves the whole list to preferences together with a time string. Only the position and that
     * string travel in the Bundle, so NewsDetailActivity can find the saved list with the same
     * time value. position must be a valid index into listNews. The lookups above supply either 0
     * or a found index.
     */
    fun showDetail(listNews: List<News>, position: Int){
        val news = listNews[position]
        listNewsPresenter.logEvent(Constant.ACTION_CLICK_FROM_LIST_NEWS)
        listNewsPresenter.mPreferenceUtils.saveViewNewsCount()
        // One string is used for both the save and the extras, so the saved list and the screen it
        // opens stay paired.
        val time = System.currentTimeMillis().toString()
        val startTime = System.currentTimeMillis()
        listNewsPresenter.mPreferenceUtils.saveListNews(listNews, time, listNewsPresenter.mGson)
        val b = Bundle()
        b.putInt(Constant.KEY_POSITION, position)
        b.putString(Constant.KEY_TIME, time)
        b.putString(Constant.KEY_LIST_NEWS_TYPE, NewsDetailActivity.TYPE_LIST_NEWS)
        LogUtils.d("TimeSaveListNewsFromPreference: ${System.currentTimeMillis() - startTime}")
        mActivity?.showActivity(NewsDetailActivity::class.java, b)
        mActivity?.overridePendingTransition(R.anim.slide_up, R.anim.idle)
    }
}
