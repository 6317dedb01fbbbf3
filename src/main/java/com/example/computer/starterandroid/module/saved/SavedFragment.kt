/*
 * Lists the user's saved news, loading it through SavedPresenter on a background thread and
 * showing it with a SavedAdapter. The adapter is created once per fragment instance and reattached
 * to each new view, and an empty-state layout is toggled whenever the list empties or fills.
 * Removing an item unsaves it in the database, updates the list and posts the News on the
 * EventBus. Selecting one either shows the host activity's interstitial and opens the detail
 * screen after it closes, or opens the detail screen directly.
 */
package com.example.computer.starterandroid.module.saved

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.example.computer.starterandroid.R
import com.example.computer.starterandroid.app.Constant
import com.example.computer.starterandroid.base.BaseFragment
import com.example.computer.starterandroid.model.News
import com.example.computer.starterandroid.module.detail.NewsDetailActivity
import com.example.computer.starterandroid.utils.LogUtils
import com.example.computer.starterandroid.utils.getAdRequest
import com.google.android.gms.ads.AdListener
import kotlinx.android.synthetic.main.fragment_saved.view.*
import org.greenrobot.eventbus.EventBus

class SavedFragment : BaseFragment(), ISavedView {


    /**
     * Kept across view recreation, so the loaded list survives and is not fetched again.
     */
    var adapter: SavedAdapter? = null
    /**
     * Holds this fragment as its view and also supplies the database, preference and Gson helpers
     * used below.
     */
    val savedPresenter = SavedPresenter(this)

    override fun showLoading() {

    }

    override fun hideLoading() {

    }

    /**
     * Runs on the worker thread, so list and view changes are posted to the UI thread. If the
     * fragment has no activity or adapter, the result is dropped; with no view, only the list is
     * filled. Items are appended to what the adapter already holds.
     */
    override fun onGetListSaved(listSavedNews: List<News>) {
        mActivity?.runOnUiThread {
            adapter?.let {
                it.listResult.addAll(listSavedNews)
                it.notifyDataSetChanged()
                // The check runs after appending, so it reflects the whole list, not just this
                // batch.
                if (it.listResult.isEmpty()) {
                    view?.llEmpty?.visibility = View.VISIBLE
                } else {
                    view?.llEmpty?.visibility = View.GONE
                }
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_saved

    override fun createView(view: View) {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setup and the first load run only while no adapter exists yet; a new view gets the
        // layout manager and the kept adapter each time.
        this.view!!.rvSaved?.layoutManager = LinearLayoutManager(mActivity)
        if (adapter == null || adapter?.itemCount!! < 0) {
            adapter = SavedAdapter(mutableListOf(), object : SavedAdapter.SavedAdapterNewsSelectListener {
                override fun onRemoveNews(news: News) {
                    adapter?.let {
                        // The index is taken before removal so the same position can be both
                        // removed and passed to notifyItemRemoved.
                        val index = it.listResult.indexOf(news)
                        // The stored copy is unsaved by its id as a string before the in-memory
                        // list changes.
                        savedPresenter.mDBHelper.unsaveNews(news.id.toString())
                        it.listResult.removeAt(index)
                        it.notifyItemRemoved(index)
                        if (it.listResult.isEmpty()) {
                            this@SavedFragment.view!!.llEmpty?.visibility = View.VISIBLE
                        } else {
                            this@SavedFragment.view!!.llEmpty?.visibility = View.GONE
                        }
                        // The removed News is posted on the default EventBus for any subscribers.
                        EventBus.getDefault().post(news)
                    }
                }

                override fun onNewsSelect(news: News, list: List<News>) {
                    mActivity?.let {
                        if (it is SavedActivity) {
                            // The ad listener is replaced on every selection, so onAdClosed opens
                            // the item tapped last.
                            it.setInterAdsListener(object : AdListener() {
                                override fun onAdClosed() {
                                    super.onAdClosed()
                                    // A new ad is requested once this one closes, so one can be
                                    // ready for a later tap; then the same logging, counting, list
                                    // saving and navigation as the direct path run.
                                    it.popUp.loadAd(getAdRequest())
                                    savedPresenter.logEvent(Constant.ACTION_CLICK_FROM_LIST_BOOKMARK)
                                    //save to shared reference
                                    savedPresenter.mPreferenceUtils.saveViewNewsCount()
                                    val currentTime = System.currentTimeMillis().toString()
                                    savedPresenter.mPreferenceUtils.saveListNews(list, currentTime, savedPresenter.mGson)
                                    val b = Bundle()
                                    b.putString(Constant.KEY_TIME, currentTime)
                                    b.putInt(Constant.KEY_POSITION, list.indexOf(news))
                                    b.putString(Constant.KEY_LIST_NEWS_TYPE, NewsDetailActivity.TYPE_LIST_SAVED)
                                    this@SavedFragment.mActivity?.showActivity(NewsDetailActivity::class.java, b)
                                    this@SavedFragment.mActivity?.overridePendingTransition(R.anim.slide_up, R.anim.idle)
                                }
                            })

                            // Showing the ad needs all five conditions: ads enabled, a positive
                            // view count, that count a multiple of viewPerInter, an ad loaded, and
                            // more than timeBeetweenInter ms since lastTimeInter. The count is
                            // read before this tap's saveViewNewsCount call; for example, with
                            // viewPerInter 3, a stored count of 6 qualifies while 5 or 7 does not.
                            val enableInter = savedPresenter.mPreferenceUtils.isEnableInterAds
                            val viewNewsCount = savedPresenter.mPreferenceUtils.viewNewsCount
                            val viewPerInter = savedPresenter.mPreferenceUtils.viewPerInterAds
                            val intervalInterCondition = (System.currentTimeMillis() - savedPresenter.mPreferenceUtils.lastTimeInter) > savedPresenter.mPreferenceUtils.timeBeetweenInter
                            LogUtils.d("enableInter = $enableInter ; viewNewsCount = $viewNewsCount ; viewPerInter = $viewPerInter ; intervalInterCondition = $intervalInterCondition")
                            val isShowInter = (enableInter && viewNewsCount > 0 && viewNewsCount % viewPerInter == 0L && it.popUp.isLoaded && intervalInterCondition)
                            if (isShowInter) {
                                it.popUp.show()
                                // Stamping the time here starts the interval that the next check
                                // compares against.
                                savedPresenter.mPreferenceUtils.lastTimeInter = System.currentTimeMillis()
                            } else {
                                savedPresenter.logEvent(Constant.ACTION_CLICK_FROM_LIST_BOOKMARK)
                                savedPresenter.mPreferenceUtils.saveViewNewsCount()
                                //save to shared reference
                                val currentTime = System.currentTimeMillis().toString()
                                // The list is saved under the current time string, and that same
                                // string goes into the bundle as KEY_TIME along with the tapped
                                // item's index in that list.
                                savedPresenter.mPreferenceUtils.saveListNews(list, currentTime, savedPresenter.mGson)
                                val b = Bundle()
                                b.putString(Constant.KEY_TIME, currentTime)
                                b.putInt(Constant.KEY_POSITION, list.indexOf(news))
                                b.putString(Constant.KEY_LIST_NEWS_TYPE, NewsDetailActivity.TYPE_LIST_SAVED)
                                this@SavedFragment.mActivity?.showActivity(NewsDetailActivity::class.java, b)
                                this@SavedFragment.mActivity?.overridePendingTransition(R.anim.slide_up, R.anim.idle)
                            }
                        }
                    }
                }

            })
            savedPresenter.getAllSavedNews()
        }
        // Runs on every view creation, because a recreated RecyclerView has no adapter of its own.
        this.view!!.rvSaved?.adapter = adapter
    }


}
