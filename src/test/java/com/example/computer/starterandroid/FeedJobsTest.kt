/*
 * Robolectric tests cover the splash screen's timing and category caching, the home and category
 * feeds, the offline and error states, tap counting, remote config values and notification
 * intents. The tab helper selects a ViewPager page and finds its fragment by the tag a
 * FragmentPagerAdapter gives it, then waits for the fragment's view. The loaded helper waits for a
 * row count with the refresh spinner stopped. A BasePresenter is used only for its database helper
 * and preferences, which the tests share with the app to seed and inspect state. The splash tests
 * advance the paused main looper's clock with idleFor, so delayed timers fire without real
 * waiting.
 */
package com.example.computer.starterandroid

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.example.computer.starterandroid.app.Constant
import com.example.computer.starterandroid.base.mvp.BasePresenter
import com.example.computer.starterandroid.model.Category
import com.example.computer.starterandroid.model.ListNewsResponse
import com.example.computer.starterandroid.model.News
import com.example.computer.starterandroid.module.detail.NewsDetailActivity
import com.example.computer.starterandroid.module.listnews.ListNewsFragment
import com.example.computer.starterandroid.module.listnews.VideoAdapter
import com.example.computer.starterandroid.module.splash.SplashActivity
import com.example.computer.starterandroid.utils.ConnectionUtils
import com.example.computer.starterandroid.utils.PreferenceUtils
import com.google.gson.Gson
import com.loopj.android.http.JsonHttpResponseHandler
import cz.msebera.android.httpclient.Header
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FeedJobsTest {
    /**
     * Lazy, so it is built only when a test first uses it, after Robolectric has set up the
     * application.
     */
    private val presenter by lazy { BasePresenter() }

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due, including
     * delayed posts.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun tab(main: MainActivity, pos: Int): ListNewsFragment {
        waitUntil { main.findViewById<ViewPager>(R.id.content).adapter != null }
        main.findViewById<ViewPager>(R.id.content).currentItem = pos
        var f: ListNewsFragment? = null
        // Pager fragments are tagged android:switcher:<pager id>:<position>. A fragment can exist
        // before its view does, so the wait also needs a non-null view.
        waitUntil { f = main.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.content}:$pos") as ListNewsFragment?; f?.view != null }
        return f!!
    }

    private fun rv(f: ListNewsFragment) = f.view!!.findViewById<RecyclerView>(R.id.rvNews)

    /**
     * The count alone could match mid-load, so the spinner must be off as well for the load to
     * count as finished.
     */
    private fun loaded(f: ListNewsFragment, count: Int) =
            waitUntil { rv(f).adapter!!.itemCount == count && !f.view!!.findViewById<SwipeRefreshLayout>(R.id.srl).isRefreshing }

    @Test
    fun splashCachesCategoriesAndOpensMainAfterTheSplashTime() {
        NewsServer.start()
        var warm = false // the HTTP client's first request loads its classes: keep that out of the fetch time
        ConnectionUtils.getListCategories(object : JsonHttpResponseHandler() {
            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, response: JSONObject?) { warm = true }
        })
        waitUntil { warm }
        val start = System.currentTimeMillis()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Each pass runs the main looper's ready tasks and sleeps 5 ms so the background fetch can
        // complete. The loop ends once the splash has a timer or has already started an activity.
        // The check fails the test after 15 s.
        while (splash.timerSplash == null && shadowOf(splash).peekNextStartedActivity() == null) {
            check(System.currentTimeMillis() - start < 15000)
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5)
        }
        // This is the wall-clock time the fetch took. It is used below to split 1600 ms of looper
        // time into two steps.
        val fetch = System.currentTimeMillis() - start
        // The two steps add up to 1600 ms. A 300 ms fetch gives 1100 and then 500. Nothing may
        // start after the first step, and MainActivity must start after the second.
        idleFor(maxOf(0, 1400 - fetch))
        assertNull(shadowOf(splash).nextStartedActivity)
        idleFor(fetch + 200)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        // The fetched categories are stored, and the database returns them in this order.
        assertEquals(listOf("Video", "News", "History", "Science", "Cook", "Beauty"),
                presenter.mDBHelper.getSavedCategories(Gson()).map { it.name })
    }

    @Test
    fun splashWithCachedCategoriesDoesNotWaitForTheFetch() {
        NewsServer.start()
        // One cached category lets the splash start its timer without waiting for the network.
        presenter.mDBHelper.saveCategory(Category().apply { id = "1"; name = "News" }, Gson())
        val db = presenter.mDBHelper.writableDatabase
        db.beginTransaction() // holds the fetch's category writes, so its answer never reaches the splash
        try {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            // MainActivity must not open before 1400 ms of looper time, and must open by 1600 ms,
            // even though the fetch never completes.
            idleFor(1400)
            assertNull(shadowOf(splash).nextStartedActivity)
            idleFor(200)
            assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        } finally {
            db.endTransaction()
        }
    }

    @Test
    fun splashPausedWhileFetchingOpensMainOnResume() {
        NewsServer.start()
        val db = presenter.mDBHelper.writableDatabase
        db.beginTransaction() // holds the fetch's category writes until the splash is paused
        // The activity is set up and paused while the transaction still blocks the writes. Ending
        // the transaction lets the fetch store its six categories while the splash is paused.
        val c = Robolectric.buildActivity(SplashActivity::class.java).setup().pause()
        db.endTransaction()
        waitUntil { presenter.mDBHelper.getNumberOfCategory() == 6 }
        settle(300)
        // No activity may start while the splash is paused, even with the categories stored.
        assertNull(shadowOf(c.get()).nextStartedActivity)
        c.resume()
        // After resume, 1600 ms of looper time must be enough to start MainActivity.
        idleFor(1600)
        assertEquals(MainActivity::class.java.name, shadowOf(c.get()).nextStartedActivity.component!!.className)
    }

    @Test
    fun homeShowsNewestWithBigPostPagesOnScrollEndAndRefreshes() {
        val home = tab(startMain(), 0)
        loaded(home, 10)
        val list = rv(home)
        waitUntil { list.childCount > 1 }
        val big = list.getChildAt(0)
        assertEquals("City council approves new riverside park", big.findViewById<TextView>(R.id.tvTitleBigPost).text)
        // A positive width keeps the size check below from passing with both sides zero.
        assertTrue(Constant.screenWidth > 0)
        // The big post spans the full width at a 16:9 height. A width of 1080 gives a height of
        // 607 with integer division.
        assertEquals(listOf(Constant.screenWidth, Constant.screenWidth * 9 / 16), listOf(big.layoutParams.width, big.layoutParams.height))
        assertTrue(shownTexts(list.getChildAt(1)).contains("Watch: morning fog rolls over the harbour"))
        // Loading the home feed must have logged the TIME_GET_HOME analytics event.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("event " + Constant.TIME_GET_HOME) })

        list.scrollBy(0, 100000)
        // Scrolling to the end loads a second page of ten, so the adapter holds 20 rows.
        loaded(home, 20)
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (refresh.get(home.view!!.findViewById(R.id.srl)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        loaded(home, 10)
        // The refresh replaced both pages with the first page again, ids 101 through 110.
        assertEquals(listOf("101", "110"), home.adapter!!.listRawData.let { listOf(it.first().id, it.last().id) })
        home.onGetListNewest(JSONObject("""{"home":[{"id":"900"}]}"""), 2)
        Thread.sleep(300) // parsed off the UI thread: the list changes only once the UI thread runs
        // Right after the call, listData still holds ten items. The extra item appears only when
        // the UI thread runs, and the adapter then counts 11.
        assertEquals(10, home.adapter!!.listData.size)
        loaded(home, 11)
    }

    @Test
    fun categoryTabsFollowTheCachedCategoriesAndLoadTheirNews() {
        val main = startMain()
        val tabs = main.findViewById<TabLayout>(R.id.tlCategory)
        waitUntil { tabs.tabCount > 1 }
        // Home is tab 0, followed by the cached category names.
        assertEquals(listOf("Home", "Video", "News", "History", "Science", "Cook"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        val history = tab(main, 3)
        loaded(history, 5)
        assertEquals(listOf("103", "109", "115", "121", "127"), history.adapter!!.listRawData.map { it.id })
        // A response is handed straight to the fragment, which appends it the same way the home
        // feed did.
        history.onGetListNewsResponse(ListNewsResponse().apply { news = listOf(News().apply { id = "900" }) })
        Thread.sleep(300)
        assertEquals(5, history.adapter!!.listData.size)
        loaded(history, 6)

        val video = tab(main, 1)
        loaded(video, 5)
        // The video category is shown through VideoAdapter rather than the normal list adapter.
        assertTrue(rv(video).adapter is VideoAdapter)
        rv(video).scrollBy(0, 100000)
        // Paging stops at page 3 with canLoadMore false, and no rows are added beyond the first
        // five.
        waitUntil { video.listNewsPresenter.page == 3 && !video.listNewsPresenter.isLoading }
        assertTrue(!video.listNewsPresenter.canLoadMore)
        assertEquals(5, rv(video).adapter!!.itemCount)
    }

    @Test
    fun offlineFeedShowsNoConnectionPanelAndTapLoadsWhenBackOnline() {
        NewsServer.start()
        val cm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java))
        // The live network info is saved before it is cleared, so the same object can be restored
        // below.
        val online = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        cm.setActiveNetworkInfo(null)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = tab(main, 0)
        val panel = home.view!!.findViewById<View>(R.id.llNoConnection)
        assertEquals(View.VISIBLE, panel.visibility)
        assertEquals(0, rv(home).adapter!!.itemCount)
        cm.setActiveNetworkInfo(online)
        // With the network back, tapping the panel retries the load. The panel hides once ten rows
        // arrive.
        panel.performClick()
        loaded(home, 10)
        assertEquals(View.GONE, panel.visibility)
    }

    @Test
    fun failedFeedRequestShowsErrorWithRetry() {
        NewsServer.start()
        // a cached category whose id sends an unparsable page to the server: the request gets no answer
        presenter.mDBHelper.saveCategory(Category().apply { id = "x?page=zz#"; name = "Broken" }, Gson())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val broken = tab(main, 1)
        // The failed request must surface the error_message text inside the fragment's view.
        waitUntil { shownTexts(broken.view!!).contains(main.getString(R.string.error_message)) }
        // The snackbar's action retries the load, so the refresh spinner must show at once.
        broken.view!!.findViewById<View>(android.support.design.R.id.snackbar_action).performClick()
        assertTrue(broken.view!!.findViewById<SwipeRefreshLayout>(R.id.srl).isRefreshing)
    }

    @Test
    fun homeTapOpensTappedNewsAtOnceAndCountsTheView() {
        val main = startMain()
        val home = tab(main, 0)
        loaded(home, 10)
        repeat(5) { presenter.mPreferenceUtils.saveViewNewsCount() } // this view is an ad turn, but no ad is loaded
        waitUntil { rv(home).childCount > 2 }
        rv(home).getChildAt(2).performClick()
        val detail = shadowOf(main).nextStartedActivity
        assertEquals(NewsDetailActivity::class.java.name, detail.component!!.className)
        val saved = presenter.mPreferenceUtils.getListNews(detail.getStringExtra(Constant.KEY_TIME)!!)
        assertEquals("103", saved[detail.getIntExtra(Constant.KEY_POSITION, -1)].id)
        // The tapped row is index 2, and the list stored under KEY_TIME holds the feed, so story
        // 103 sits at that position.
        assertEquals(2, detail.getIntExtra(Constant.KEY_POSITION, -1))
        // One tap raises the view count from the preset 5 to 6.
        assertEquals(6L, presenter.mPreferenceUtils.viewNewsCount)
    }

    @Test
    fun remoteConfigValuesLandInPreferences() {
        NewsServer.start()
        val prefs = PreferenceUtils(RuntimeEnvironment.getApplication())
        // The presets differ from the values expected afterwards, so a change proves remote config
        // wrote them.
        prefs.setViewPerInterAds(2); prefs.setEnableInterAds(false); prefs.isEnableBannerInRecyclerViewDetail = false
        prefs.saveTimeBeetweenInter(1); prefs.setTextItemLengthToShowAds(7)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // viewPerInterAds turning 5 is the signal that the remote values have been stored, and the
        // other four are then checked.
        waitUntil { prefs.viewPerInterAds == 5L }
        assertEquals(listOf<Any>(true, true, 60000L, 100L),
                listOf(prefs.isEnableInterAds, prefs.isEnableBannerInRecyclerViewDetail, prefs.timeBeetweenInter, prefs.textItemLengthToShowAds))
    }

    @Test
    fun notificationOfAnArticleOpensItsDetailOtherTypesNothing() {
        NewsServer.start()
        // An article notification makes MainActivity open the detail with a one-item list at
        // position 0.
        val article = Intent().putExtra(Constant.KEY_CUSTOM_NOTIFICAION, """{"type":"article","id":"105","title":"T","category_id":"5"}""")
        val main = Robolectric.buildActivity(MainActivity::class.java, article).setup().get()
        val detail = shadowOf(main).nextStartedActivity
        assertEquals(NewsDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(0, detail.getIntExtra(Constant.KEY_POSITION, -1))
        assertEquals(listOf("105"), presenter.mPreferenceUtils.getListNews(detail.getStringExtra(Constant.KEY_TIME)!!).map { it.id })

        val other = Intent().putExtra(Constant.KEY_CUSTOM_NOTIFICAION, """{"type":"category","id":"5"}""")
        // A payload of any other type starts no activity.
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity::class.java, other).setup().get()).nextStartedActivity)
    }
}
