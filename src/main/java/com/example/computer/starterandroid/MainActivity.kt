/*
 * The main screen of the app. On creation it subscribes to the "all" messaging topic, sets up the
 * navigation drawer, loads categories on a background thread, fetches remote config, starts
 * loading ads and handles a launch from a notification. MainPresenter reports the categories
 * through onGetListCategory, which switches to the UI thread to fill the drawer's grid and the tab
 * pager. State is shared in two places: the presenter's preference store holds saved news lists
 * and ad settings, and Constant.listNativeAds is filled by loadNativeAds and emptied in onDestroy.
 */
package com.example.computer.starterandroid

import android.os.Build
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.widget.DrawerLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.example.computer.starterandroid.app.Constant
import com.example.computer.starterandroid.base.BaseActivity
import com.example.computer.starterandroid.custom.FullDrawerLayout
import com.example.computer.starterandroid.model.Category
import com.example.computer.starterandroid.model.News
import com.example.computer.starterandroid.module.CategoryFragmentPagerAdapter
import com.example.computer.starterandroid.module.SlidingMenuAdapter
import com.example.computer.starterandroid.module.category.detail.CategoryDetailActivity
import com.example.computer.starterandroid.module.detail.NewsDetailActivity
import com.example.computer.starterandroid.module.main.IMainView
import com.example.computer.starterandroid.module.main.MainFragment
import com.example.computer.starterandroid.module.main.MainPresenter
import com.example.computer.starterandroid.module.saved.SavedActivity
import com.example.computer.starterandroid.module.search.SearchActivity
import com.example.computer.starterandroid.utils.DeviceUtils
import com.example.computer.starterandroid.utils.LogUtils
import com.example.computer.starterandroid.utils.getAdRequest
import com.example.computer.starterandroid.utils.loadImage
import com.example.computer.starterandroid.utils.logTimeDiff
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

import org.json.JSONObject

class MainActivity : BaseActivity(), View.OnClickListener, IMainView {
    /**
     * The presenter is built with this activity as its IMainView, so its results come back through
     * onGetListCategory and the other view callbacks.
     */
    val mainPresent = MainPresenter(this)
    var mainFragment: MainFragment? = null
    /**
     * Assigned only in initAds; calling setInterAdsListener before that throws
     * UninitializedPropertyAccessException, because the property is lateinit.
     */
    lateinit var popUp: InterstitialAd
    /**
     * Set in loadNativeAds; the per-ad callback reads it back only to log isLoading.
     */
    var adLoader: AdLoader? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun createView() {
        // Start time for logTimeDiff, which logs how long the whole createView setup took.
        val START_TIME = System.currentTimeMillis()

        FirebaseMessaging.getInstance().subscribeToTopic("all")


        setupDrawer()


        val btSearchToolBar = findViewById<ImageView>(R.id.btSearchToolBar)
        btSearchToolBar?.setOnClickListener(this)
        // getListCategory runs on a plain new Thread, so onGetListCategory wraps its view work in
        // runOnUiThread.
        Thread {
            mainPresent.getListCategory()
        }.start()

        // The notification check runs last, so any NewsDetailActivity it opens starts after config
        // and ads are already requested.
        getConfig()
        initAds()
        checkOpenFromNotification()

        logTimeDiff("MainActivity", START_TIME)

    }

    fun checkOpenFromNotification() {
        val START_TIME = System.currentTimeMillis()

        // A missing intent, missing extras or missing key all collapse to "", which skips the
        // whole block.
        val notificationData = intent
                ?.extras?.getString(Constant.KEY_CUSTOM_NOTIFICAION, "") ?: ""
        if (notificationData.isNotEmpty()) {
            val jsonNotification = JSONObject(notificationData)
            // Only the post type is handled; any other type, or no "type" field (optString gives
            // ""), does nothing.
            when (jsonNotification.optString("type")) {
                Constant.TYPE_NOTIFICATION_POST -> {
                    val id = jsonNotification.optString("id")
                    val title = jsonNotification.optString("title")
                    val categoryId = jsonNotification.optString("category_id")
                    val news = News()
                    news.id = id
                    news.title = title
                    val category = Category()
                    category.id = categoryId
                    news.category = category
                    // The same time string is the key under which the one-item list is saved and
                    // the KEY_TIME extra sent with position 0, which ties the detail screen to
                    // that list.
                    val time = System.currentTimeMillis().toString()
                    mainPresent.mPreferenceUtils.saveListNews(mutableListOf(news), time, mainPresent.mGson)
                    val b = Bundle()
                    b.putInt(Constant.KEY_POSITION, 0)
                    b.putString(Constant.KEY_TIME, time)
                    b.putString(Constant.KEY_LIST_NEWS_TYPE, NewsDetailActivity.TYPE_LIST_NEWS)
                    showActivity(NewsDetailActivity::class.java, b)
                    // Slide-up enter animation for the detail screen, with the idle animation for
                    // this activity.
                    overridePendingTransition(R.anim.slide_up, R.anim.idle)
                }
            }

        }

        logTimeDiff("CheckFromNotification", START_TIME)
    }

    fun setupDrawer() {
        val START_TIME = System.currentTimeMillis()

        val ivSlidingMenu = findViewById<ImageView>(R.id.ivSlidingMenu)
        ivSlidingMenu?.loadImage(R.drawable.bg_slide_menu_5_blur)

        val btMenu = findViewById<ImageView>(R.id.btMenu)
        btMenu?.setOnClickListener(this)


        findViewById<FullDrawerLayout>(R.id.drawerLayout)?.setViewScale(Gravity.START, 0.7f)
        findViewById<FullDrawerLayout>(R.id.drawerLayout)?.setViewElevation(Gravity.START, 20f)
        findViewById<FullDrawerLayout>(R.id.drawerLayout)?.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            override fun onDrawerOpened(drawerView: View) {
            }

            override fun onDrawerClosed(drawerView: View) {
            }

            // Any drawer state change, such as dragging, settling or idle, hides the soft
            // keyboard, so it does not stay open over the drawer's search field.
            override fun onDrawerStateChanged(newState: Int) {
                DeviceUtils.hideKeyboard(this@MainActivity)
            }
        })

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and newer, size the status bar spacer to the status bar height.
            findViewById<View>(R.id.vStatusBar)?.layoutParams?.height = DeviceUtils.getStatusBarHeight(this)
        } else {
            // Before Lollipop, the header gets top padding of the _10sdp dimension instead of a
            // status bar spacer.
            findViewById<LinearLayout>(R.id.llHeader)?.setPadding(
                    0,
                    resources.getDimensionPixelSize(R.dimen._10sdp),
                    0,
                    0)
        }


        // Each of these views shares onClick, which dispatches on the view id.
        findViewById<RelativeLayout>(R.id.btSavedPost)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.btFacebook)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.btTwitter)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.btVimeo)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.btYoutube)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.btPrivacy)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.btInstagram)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.btCloseSlidingMenu)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tvSearch)?.setOnClickListener(this)


        val etSearchNavigation = findViewById<EditText>(R.id.etSearchNavigation)

        // Fires for any editor action, not only search; returning true in both branches consumes
        // the event.
        etSearchNavigation?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                val etSearchNavigation = findViewById<EditText>(R.id.etSearchNavigation)
                val keyword = etSearchNavigation?.text.toString()
                if (keyword.isNotEmpty()) {
                    val bundleEvent = Bundle()
                    bundleEvent.putString("Keyword", keyword)
                    // The search event is logged with the keyword before SearchActivity is
                    // started.
                    mainPresent.logEvent(Constant.ACTION_SEARCH, bundleEvent)

                    val bundle = Bundle()
                    bundle.putString(Constant.KEY_KEYWORD, keyword)
                    showActivity(SearchActivity::class.java, bundle)
                    DeviceUtils.hideKeyboard(this@MainActivity)

                } else {
                    makeToast(R.string.search_alert_keyword_empty)
                }
                return true
            }

        })

        logTimeDiff("SetupDrawer", START_TIME)

    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    /**
     * Builds both category views from one list: all categories go to the drawer grid, and a capped
     * subset goes to the tabs.
     */
    override fun onGetListCategory(listCategory: List<Category>) {
        runOnUiThread {
            val mLayoutManager2 = GridLayoutManager(this, 2)
            // Every item spans 1 of 2 columns, giving two categories per row.
            mLayoutManager2.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return 1
                }
            }
            findViewById<RecyclerView>(R.id.rvSlide)?.layoutManager = mLayoutManager2

            // A fresh mutable copy is handed to the adapter, so the presenter's list is not shared
            // with it.
            val listSlideData = mutableListOf<Category>()
            listSlideData.addAll(listCategory)
            LogUtils.d("listSlideData size = ${listSlideData.size}")


            val adapter = SlidingMenuAdapter(listSlideData, object : SlidingMenuAdapter.CategorySelectListener {
                override fun showSavedPosts() {
                    this@MainActivity.showActivity(SavedActivity::class.java)
                }

                override fun onCategorySelect(category: Category) {
                    val bundle = Bundle()
                    bundle.putString(Constant.KEY_CATEGORY, mainPresent.mGson.toJson(category))
                    showActivity(CategoryDetailActivity::class.java, bundle)
                }

                // Only closes when the start-side drawer is open, so a call with it closed is a
                // no-op.
                override fun closeSlidingMenu() {
                    if (this@MainActivity.findViewById<FullDrawerLayout>(R.id.drawerLayout).isDrawerOpen(Gravity.START)) {
                        this@MainActivity.findViewById<FullDrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.LEFT)
                    }
                }

                override fun onSubmitSearch(keyword: String?) {
                    // Same flow as the drawer's edit-field listener: null or empty shows a toast,
                    // otherwise the search is logged and SearchActivity opens.
                    if (!keyword.isNullOrEmpty()) {
                        val bundleEvent = Bundle()
                        bundleEvent.putString("Keyword", keyword.toString())
                        mainPresent.logEvent(Constant.ACTION_SEARCH, bundleEvent)
                        val bundle = Bundle()
                        bundle.putString(Constant.KEY_KEYWORD, keyword)
                        showActivity(SearchActivity::class.java, bundle)
                        DeviceUtils.hideKeyboard(this@MainActivity)

                    } else {
                        makeToast(R.string.search_alert_keyword_empty)
                    }
                }

            })

            findViewById<RecyclerView>(R.id.rvSlide)?.adapter = adapter

            // The first tab is always a blank Category(), and the real categories follow it.
            val listCategoryTab = mutableListOf(Category())
            // Caps the count at MAX_TAB so subList never goes past the end. With 3 categories and
            // a larger MAX_TAB there are 4 tabs; with more categories than MAX_TAB there are
            // MAX_TAB + 1 tabs; with none, only the blank tab remains.
            val max = if (listCategory.size > Constant.MAX_TAB)
                Constant.MAX_TAB
            else listCategory.size
            listCategoryTab.addAll(listCategory.subList(0, max))
            val viewPagerAdapter = CategoryFragmentPagerAdapter(supportFragmentManager, listCategoryTab)
            findViewById<ViewPager>(R.id.content)?.adapter = viewPagerAdapter

            // Tabs are generated from the pager adapter's pages, so they must be linked after the
            // adapter is set.
            findViewById<TabLayout>(R.id.tlCategory)?.setupWithViewPager(findViewById<ViewPager>(R.id.content))
        }
    }


    /**
     * A null view gives a null id, which matches no branch.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btSearchToolBar -> {
                showActivity(SearchActivity::class.java)
            }
            R.id.btMenu -> {
                // Opens the drawer only when it is closed, so repeated taps do nothing more.
                if (!findViewById<FullDrawerLayout>(R.id.drawerLayout).isDrawerOpen(Gravity.START)) {
                    findViewById<FullDrawerLayout>(R.id.drawerLayout).openDrawer(Gravity.START)
                }

            }
            R.id.btCloseSlidingMenu -> {
                // Routed through onBackPressed, which closes the drawer when it is open.
                onBackPressed()
            }
            R.id.btSavedPost -> {
                showActivity(SavedActivity::class.java)
            }
            R.id.tvSearch -> {
                val etSearchNavigation = findViewById<EditText>(R.id.etSearchNavigation)
                etSearchNavigation?.requestFocus()
                DeviceUtils.showKeyboard(this)
            }
            R.id.btFacebook -> {
                DeviceUtils.openWebsite(this, Constant.LINK_FB)
            }
            R.id.btYoutube -> {
                DeviceUtils.openWebsite(this, Constant.LINK_YOUTUBE)
            }
            R.id.btTwitter -> {
                DeviceUtils.openWebsite(this, Constant.LINK_TWITTER)

            }
            R.id.btVimeo -> {
                DeviceUtils.openWebsite(this, Constant.LINK_VIMEO)

            }
            R.id.btPrivacy -> {
                DeviceUtils.openWebsite(this, Constant.LINK_POLICY)

            }
            R.id.btInstagram -> {
                DeviceUtils.openWebsite(this, Constant.LINK_INSTAGRAM)

            }

        }
    }

    /**
     * Back closes an open drawer first; only with the drawer closed does it leave the activity.
     */
    override fun onBackPressed() {
        if (findViewById<FullDrawerLayout>(R.id.drawerLayout).isDrawerOpen(Gravity.START)) {
            findViewById<FullDrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.LEFT)
        } else
            super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        // The status bar gradient is reapplied on every resume, not just at creation.
        setStatusBarGradiant()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears every saved news list, including the one from checkOpenFromNotification, and the
        // shared native ad list, so the next launch starts from empty.
        mainPresent.mPreferenceUtils.clearAllListNews()
        Constant.listNativeAds.clear()
    }

    fun getConfig() {
        val START_TIME = System.currentTimeMillis()

        val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        mFirebaseRemoteConfig?.setConfigSettings(FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build())

        // A cache expiration of 1 second makes each launch fetch fresh values. The listener is
        // bound to this activity, so it is removed when the activity stops.
        mFirebaseRemoteConfig?.fetch(1L)?.addOnCompleteListener(this, OnCompleteListener<Void> {
            run {
                if (it.isSuccessful) {
                    // Fetched values must be activated before the getLong and getBoolean reads
                    // below; otherwise those reads return the previously active values.
                    mFirebaseRemoteConfig?.activateFetched()
                    val viewPerInterAds = mFirebaseRemoteConfig.getLong("view_per_inter_ads")
                    val showInterAds = mFirebaseRemoteConfig.getBoolean("show_inter")
                    val enableBannerInRecyclerView = mFirebaseRemoteConfig.getBoolean("banner_in_detail_recycler_view")
                    val timeBetweenInters = mFirebaseRemoteConfig.getLong("time_beetween_inters")
                    val textItemLengthToShowAds = mFirebaseRemoteConfig.getLong("length_text_item_to_show_ads")

                    // The values are persisted in preferences so that other screens can read the
                    // ad settings.
                    mainPresent.mPreferenceUtils.setViewPerInterAds(viewPerInterAds)
                    mainPresent.mPreferenceUtils.setEnableInterAds(showInterAds)
                    mainPresent.mPreferenceUtils.isEnableBannerInRecyclerViewDetail = enableBannerInRecyclerView
                    mainPresent.mPreferenceUtils.saveTimeBeetweenInter(timeBetweenInters)
                    mainPresent.mPreferenceUtils.setTextItemLengthToShowAds(textItemLengthToShowAds)

                    LogUtils.d("Fetch_Config_Success viewPerInter = $viewPerInterAds ; enableInter = $showInterAds ; enableBannerRecyclerViewDetail = $enableBannerInRecyclerView ; timeBetweenInters = $timeBetweenInters")
                    mainPresent.logEvent("Fetch_Config_Success")
                } else {
                    // On failure only an event is logged, and the values stored earlier in
                    // preferences stay in effect.
                    mainPresent.logEvent("Fetch_Config_Failed")
                }

            }
        })

        logTimeDiff("GetConfig", START_TIME)

    }

    /**
     * Replaces the interstitial's listener; popUp must already be initialized by initAds.
     */
    fun setInterAdsListener(listener: AdListener) {
        popUp.setAdListener(listener)
    }

    fun initAds() {
        val time = System.currentTimeMillis()

        // The interstitial is created, given its ad unit id and starts loading right away, so it
        // can be ready before it is shown.
        popUp = InterstitialAd(this)
        popUp.setAdUnitId(this.getString(R.string.banner_inter_id))

        popUp.loadAd(getAdRequest())
        loadNativeAds()

        logTimeDiff("InitAds", time)

    }

    fun loadNativeAds() {
        // A local counter captured by both callbacks; it counts successes and failures together,
        // only for the log lines.
        var adLoadGetResult = 0

        val builder = AdLoader.Builder(this, getString(R.string.native_in_list_id))
        // Each loaded native ad is appended to the shared Constant.listNativeAds, which onDestroy
        // clears.
        adLoader = builder.forUnifiedNativeAd { unifiedNativeAd ->
            adLoadGetResult++
            Constant.listNativeAds.add(unifiedNativeAd)
            LogUtils.d("NativeAdsSuccess: isLoading = ${adLoader?.isLoading}; numberAdsLoaded = ${Constant.listNativeAds.size} ; adLoadGetResult = $adLoadGetResult")
        }.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                // A failure also increments the counter, so it tracks finished requests whether or
                // not they succeeded.
                adLoadGetResult++
                LogUtils.d("NativeAdsFailed: $errorCode ; numberAdsLoaded = ${Constant.listNativeAds.size} ; adLoadGetResult = $adLoadGetResult")

            }
        }).build()


        // Requests Constant.NUMBER_OF_ADS native ads in one call; the success or failure callback
        // runs once per ad.
        adLoader?.loadAds(getAdRequest(), Constant.NUMBER_OF_ADS)

    }


}
