/*
 * Shows a swipeable pager of news stories, loaded from preferences under the time key given in the
 * intent and opened at the given position. The toolbar's comment, share and bookmark buttons act
 * on whichever page the ViewPager currently shows, and a dialog sets the text size. The bookmark
 * icon is worked out again from the database on launch, on each page selection, after each toggle,
 * and when an EventBus News event names the current story. EventBus registration in onCreate is
 * matched by unregistration in onDestroy. Jzvd video playback is released on pause and gets the
 * first chance to handle the back key.
 */
package com.example.computer.starterandroid.module.detail

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.view.ViewPager
import android.view.View
import android.view.Window
import android.widget.CheckBox
import android.widget.TextView

import cn.jzvd.Jzvd

import com.example.computer.starterandroid.R
import com.example.computer.starterandroid.app.Constant
import com.example.computer.starterandroid.base.BaseActivity
import com.example.computer.starterandroid.base.mvp.BasePresenter
import com.example.computer.starterandroid.event.TextSizeEvent
import com.example.computer.starterandroid.model.News
import com.example.computer.starterandroid.module.comment.FbCommentsActivity
import com.example.computer.starterandroid.module.saved.SavedActivity
import com.example.computer.starterandroid.utils.LogUtils
import com.example.computer.starterandroid.utils.shareNews

import kotlinx.android.synthetic.main.activity_news_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class NewsDetailActivity : BaseActivity(), View.OnClickListener {
    
    /**
     * Values for the type field; the screen starts as TYPE_LIST_NEWS.
     */
    companion object {
        val TYPE_LIST_NEWS = "TYPE_LIST_NEWS"
        val TYPE_LIST_SAVED = "TYPE_LIST_SAVED"
    }
    
    /**
     * Routes taps from the five buttons wired in createView; every action reads the story at
     * vpNewsDetail.currentItem, so it follows the page on screen.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btBack -> {
                onBackPressed()
            }
            R.id.btFontSize -> {
                showDialogFontSize()
            }
            R.id.btComment -> {
                if (listNews != null) {
                    val news = listNews!![vpNewsDetail.currentItem]
                    
                    val b = Bundle()
                    // Passes the story's web link to the comments screen as a string under
                    // KEY_URL.
                    b.putString(Constant.KEY_URL, news.linkWeb.toString())
                    showActivity(FbCommentsActivity::class.java, b)
                }
            }
            R.id.btShare -> {
                if (listNews != null) {
                    val news = listNews!![vpNewsDetail.currentItem]
                    shareNews(this, news)
                }
            }
            R.id.btBookmark -> {
                // Toggles the saved state. A saved story is removed and logged as an unbookmark.
                // An unsaved one is stored with the presenter's Gson instance, logged, and
                // confirmed with a snackbar.
                val news = listNews!![vpNewsDetail.currentItem]
                val newsSaved = presenter.mDBHelper.checkNewsSaved(news.id.toString())
                if (newsSaved) {
                    presenter.mDBHelper.unsaveNews(news.id.toString())
                    presenter.logEvent(Constant.ACTION_UNBOOKMARK)
                } else {
                    presenter.mDBHelper.saveNews(news, presenter.mGson)
                    presenter.logEvent(Constant.ACTION_BOOKMARK)
                    showSnackBarSaved()
                }
                
                // Queries the database again instead of flipping the icon, so the icon shows what
                // was stored: ic_unbookmark_detail marks a saved story, ic_bookmark_detail an
                // unsaved one.
                if (news != null) {
                    if (presenter.mDBHelper.checkNewsSaved(news!!.id.toString())) {
                        btBookmark?.setImageResource(R.drawable.ic_unbookmark_detail)
                    } else {
                        btBookmark?.setImageResource(R.drawable.ic_bookmark_detail)
                    }
                }
            }
        }
    }
    
    override fun getLayoutId(): Int {
        return R.layout.activity_news_detail
    }
    
    /**
     * Registers with EventBus after base setup; onSaveChanged is the subscriber and onDestroy
     * unregisters.
     */
    override protected fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerEventBus()
    }
    
    /**
     * Assigned only when a non-empty list loads; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: NewsDetailPagerAdapter
    
    /**
     * Stories in page order; stays null until createView loads them.
     */
    var listNews: List<News>? = null
    /**
     * Key of the stored list, also used by onDestroy to drop the cached copy.
     */
    var time: String = ""
    var type: String = TYPE_LIST_NEWS
    
    override fun createView() {
        btBack?.setOnClickListener(this)
        btBookmark?.setOnClickListener(this)
        btFontSize?.setOnClickListener(this)
        btShare?.setOnClickListener(this)
        btComment?.setOnClickListener(this)
        
        // A missing extras bundle or key becomes an empty string, which closes the screen instead
        // of loading.
        time = intent?.extras?.getString(Constant.KEY_TIME) ?: ""
        if (time.isEmpty()) {
            onBackPressed()
        } else {
            // Measures the preference read in milliseconds, only for the debug log.
            var timeStart = System.currentTimeMillis()
            listNews = presenter.mPreferenceUtils.getListNews(time, presenter.mGson)
            LogUtils.d("TimeGetListNewsFromPreference: " + (System.currentTimeMillis() - timeStart))
            
            if (listNews != null && !listNews!!.isEmpty()) {
                adapter = NewsDetailPagerAdapter(supportFragmentManager, listNews!!, presenter.mGson)
                vpNewsDetail?.adapter = adapter
                // Keeps one page alive on each side of the current one, so a neighbour is ready
                // before a swipe.
                vpNewsDetail?.offscreenPageLimit = 1
                
                // Defaults to 0. The bounds check below guards only the icon lookup, so position 5
                // with a 3-item list skips setting the icon.
                val position = intent.extras!!.getInt(Constant.KEY_POSITION, 0)
                vpNewsDetail.currentItem = position
                
                LogUtils.d("NewsDetailPosition = " + position)
                
                if (position < listNews!!.size) {
                    val news = listNews!![position]
                    val newsSaved = presenter.mDBHelper.checkNewsSaved(news.id.toString())
                    if (newsSaved) {
                        btBookmark?.setImageResource(R.drawable.ic_unbookmark_detail)
                    } else {
                        btBookmark?.setImageResource(R.drawable.ic_bookmark_detail)
                    }
                }
                
                vpNewsDetail?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {
                        LogUtils.d("onPageScrollStateChanged state = " + state)
                        // Logs one swipe event each time a drag or fling settles back to idle.
                        if (state == ViewPager.SCROLL_STATE_IDLE) {
                            presenter.logEvent(Constant.ACTION_SWIPE_NEWS_DETAIL)
                        }
                    }
                    
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                        LogUtils.d("onPageScrolled position = " + position + " ; positionOffset = " + positionOffset + " ; positionOffsetPixels = " + positionOffsetPixels)
                    }
                    
                    // Each story can have a different saved state, so the icon is refreshed for
                    // the newly selected one.
                    override fun onPageSelected(position: Int) {
                        LogUtils.d("onPageSelected position = " + position)
                        
                        val news = listNews!![position]
                        if (news != null) {
                            if (presenter.mDBHelper.checkNewsSaved(news!!.id.toString())) {
                                btBookmark?.setImageResource(R.drawable.ic_unbookmark_detail)
                            } else {
                                btBookmark?.setImageResource(R.drawable.ic_bookmark_detail)
                            }
                        }
                    }
                })
            } else {
                // An empty or unreadable list leaves the screen at once.
                onBackPressed()
            }
        }
    }
    
    override fun onResume() {
        super.onResume()
        setStatusBarGradiant()
    }
    
    /**
     * Confirms a save. The upper-cased action opens SavedActivity, and both the action and the
     * message text are set to white.
     */
    fun showSnackBarSaved() {
        val snackbar = Snackbar.make(llParent, R.string.post_saved,
                Snackbar.LENGTH_LONG)
            .setAction(getString(R.string.show).toUpperCase(), View.OnClickListener {
                showActivity(SavedActivity::class.java)
            })
        snackbar.view?.findViewById<TextView>(R.id.snackbar_action)?.setTextColor(Color.WHITE)
        snackbar.view?.findViewById<TextView>(R.id.snackbar_text)?.setTextColor(Color.WHITE)
        snackbar.show()
    }
    
    override fun onBackPressed() {
        // Lets the video player take the back press first; only when backPress returns false does
        // the activity close, with the slide-down exit animation.
        if (!Jzvd.backPress()) {
            super.onBackPressed()
            overridePendingTransition(R.anim.idle, R.anim.slide_down)
        }
    }
    
    override fun onPause() {
        super.onPause()
        // Releases every Jzvd player so no video keeps playing once the screen is hidden.
        Jzvd.releaseAllVideos()
    }
    
    fun getCurrentPosition() : Int {
        // Falls back to 0 when the pager view is not available.
        return vpNewsDetail?.currentItem ?: 0
    }
    
    override fun onDestroy() {
        super.onDestroy()
        unregisterEventBus()
        // Drops the cached list stored under "Time_" + time, the same time key this screen loaded
        // its news with, so the entry goes once the screen finishes; a screen recreated after a
        // configuration change reads it again.
        val list = if (isFinishing) Constant.listDataMap.remove("Time_" + time) else null
        LogUtils.d("ListRemoveSize = " + list?.size)
    }
    
    /**
     * Receives News objects posted on EventBus. Ids are compared as strings, and only a match with
     * the current page updates the bookmark icon.
     */
    @Subscribe
    fun onSaveChanged(news : News) {
        if (listNews != null) {
            val currentNews = listNews!![vpNewsDetail.currentItem]
            if (currentNews.id.toString() == news.id.toString()) {
                val newsSaved = presenter.mDBHelper.checkNewsSaved(currentNews.id.toString())
                if (newsSaved) {
                    btBookmark?.setImageResource(R.drawable.ic_unbookmark_detail)
                } else {
                    btBookmark?.setImageResource(R.drawable.ic_bookmark_detail)
                }
            }
        }
    }
    
    /**
     * Property initializers run at construction, so presenter is ready before onCreate and
     * createView even though it is declared here.
     */
    val presenter = BasePresenter()
    
    /**
     * Shows the text size picker. Taps move the tick and textSizeDimen, and nothing is posted or
     * saved until Done.
     */
    fun showDialogFontSize() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_font_size)
        
        val ivSmall = dialog.findViewById<View>(R.id.ivTickSmall)
        val ivNormal = dialog.findViewById<View>(R.id.ivTickNormal)
        val ivLarge = dialog.findViewById<View>(R.id.ivTickLarge)
        val cbApplyAll = dialog.findViewById<CheckBox>(R.id.cbApplyAll)
        
        // Starts at the stored size, normal when none is stored. Tapping a row changes it.
        var textSizeDimen = R.dimen.text_detail_normal
        val textDimenSizeString = presenter.mPreferenceUtils.getTextSize()
        // An unrecognised stored string shows no tick but keeps the normal size.
        when (textDimenSizeString) {
            "small" -> {
                ivSmall?.visibility = View.VISIBLE
                textSizeDimen = R.dimen.text_detail_small
            }
            "normal" -> {
                ivNormal?.visibility = View.VISIBLE
            }
            "large" -> {
                ivLarge?.visibility = View.VISIBLE
                textSizeDimen = R.dimen.text_detail_large
            }
        }
        
        // One listener serves all three rows and Done. Each row leaves exactly one tick visible
        // and updates the textSizeDimen captured by the closure.
        val onClickListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                when(v?.id) {
                    R.id.rlSmall -> {
                        ivSmall?.visibility = View.VISIBLE
                        ivNormal?.visibility = View.GONE
                        ivLarge?.visibility = View.GONE
                        textSizeDimen = R.dimen.text_detail_small
                    }
                    R.id.rlNormal -> {
                        ivSmall?.visibility = View.GONE
                        ivNormal?.visibility = View.VISIBLE
                        ivLarge?.visibility = View.GONE
                        textSizeDimen = R.dimen.text_detail_normal
                    }
                    R.id.rlLarge -> {
                        ivSmall?.visibility = View.GONE
                        ivNormal?.visibility = View.GONE
                        ivLarge?.visibility = View.VISIBLE
                        textSizeDimen = R.dimen.text_detail_large
                    }
                    R.id.btDone -> {
                        // Apply-all posts a size with no story id and saves its name, so Large
                        // becomes R.dimen.text_detail_large and is stored as "large". Otherwise
                        // the event carries the current story's id and no size is saved.
                        if (cbApplyAll.isChecked) {
                            EventBus.getDefault().post(TextSizeEvent(textSizeDimen))
                            
                            presenter.mPreferenceUtils.saveTextSize(when(textSizeDimen) {
                                R.dimen.text_detail_small -> "small"
                                R.dimen.text_detail_normal -> "normal"
                                R.dimen.text_detail_large -> "large"
                                else -> "normal"
                            })
                        } else {
                            EventBus.getDefault().post(TextSizeEvent(textSizeDimen, listNews?.get(vpNewsDetail.currentItem)?.id.toString()))
                        }
                        
                        // Only Done applies the choice; closing the dialog any other way discards
                        // it.
                        dialog.dismiss()
                    }
                }
            }
        }
        
        dialog.findViewById<View>(R.id.rlSmall)?.setOnClickListener(onClickListener)
        dialog.findViewById<View>(R.id.rlNormal)?.setOnClickListener(onClickListener)
        dialog.findViewById<View>(R.id.rlLarge)?.setOnClickListener(onClickListener)
        dialog.findViewById<View>(R.id.btDone)?.setOnClickListener(onClickListener)
        
        dialog.show()
    }
    
    
    
}
