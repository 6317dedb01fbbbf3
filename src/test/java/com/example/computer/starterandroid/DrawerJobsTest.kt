/*
 * Robolectric tests drive the main screen's side drawer, its search box and the category detail
 * screen through their real views. They then check what each action produced: started intents,
 * toasts, analytics log lines, the drawer's open state, the list's paging and the offline panel.
 * The drawer helper redraws the window until the drawer reaches the wanted state. The started
 * helper clicks a view and pops the intent Robolectric recorded for it. Intents are read right
 * after each action, because nextStartedActivity removes the intent it returns.
 */
package com.example.computer.starterandroid

import android.content.Intent
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.example.computer.starterandroid.app.Constant
import com.example.computer.starterandroid.custom.FullDrawerLayout
import com.example.computer.starterandroid.model.Category
import com.example.computer.starterandroid.module.category.detail.CategoryDetailActivity
import com.example.computer.starterandroid.module.detail.NewsDetailActivity
import com.example.computer.starterandroid.module.saved.SavedActivity
import com.example.computer.starterandroid.module.search.SearchActivity
import com.example.computer.starterandroid.utils.PreferenceUtils
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DrawerJobsTest {
    /** Draws a frame each step: the drawer slides in computeScroll, which only drawing calls. */
    private fun drawer(main: MainActivity, open: Boolean) {
        val drawer = main.findViewById<FullDrawerLayout>(R.id.drawerLayout)
        // The lambda is true only once isDrawerOpen(START) equals open, so the same helper waits
        // for both opening and closing. The canvas is discarded, because only the drawing side
        // effect matters.
        waitUntil { main.window.decorView.draw(Canvas()); drawer.isDrawerOpen(Gravity.START) == open }
    }

    private fun started(main: MainActivity, click: Int): Intent {
        main.findViewById<View>(click).performClick()
        // Returns null if the click started nothing, which would make the later non-null checks
        // fail.
        return shadowOf(main).nextStartedActivity
    }

    @Test
    fun drawerGridOpensCategoriesAndButtonsOpenTheirPages() {
        val main = startMain()
        val grid = main.findViewById<RecyclerView>(R.id.rvSlide)
        main.findViewById<View>(R.id.btMenu).performClick()
        drawer(main, true)
        // Tiles exist only after the drawer has been laid out, and child 1 is read below, so at
        // least two children are needed.
        waitUntil { grid.childCount > 1 }
        assertEquals(6, grid.adapter!!.itemCount)
        // Six category tiles are laid out in two columns.
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
        val tile = grid.getChildAt(1)
        // Each tile is half the screen width, so it fills one span. With integer division, a width
        // of 1080 gives 540.
        assertEquals(Constant.screenWidth / 2, tile.layoutParams.width)
        assertEquals("News", tile.findViewById<TextView>(R.id.tvCategory).text)
        tile.performClick()
        val category = shadowOf(main).nextStartedActivity
        assertEquals(CategoryDetailActivity::class.java.name, category.component!!.className)
        // The category travels as a Gson JSON string under KEY_CATEGORY, so it is parsed back to
        // compare its id.
        assertEquals("1", Gson().fromJson(category.getStringExtra(Constant.KEY_CATEGORY), Category::class.java).id)

        // Each button is paired with the link it must open as ACTION_VIEW data.
        val links = mapOf(R.id.btFacebook to Constant.LINK_FB, R.id.btTwitter to Constant.LINK_TWITTER,
                R.id.btVimeo to Constant.LINK_VIMEO, R.id.btYoutube to Constant.LINK_YOUTUBE,
                R.id.btInstagram to Constant.LINK_INSTAGRAM, R.id.btPrivacy to Constant.LINK_POLICY)
        for ((button, link) in links) {
            val web = started(main, button)
            assertEquals(Intent.ACTION_VIEW, web.action)
            assertEquals(link, web.dataString)
        }
        assertEquals(SavedActivity::class.java.name, started(main, R.id.btSavedPost).component!!.className)
    }

    @Test
    fun drawerSearchAndClosing() {
        val main = startMain()
        val search = main.findViewById<EditText>(R.id.etSearchNavigation)
        // With an empty box, the search action only shows a toast. The null intent on the next
        // line proves that no screen was started.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals(main.getString(R.string.search_alert_keyword_empty), ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(main).nextStartedActivity)
        search.setText("river")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val found = shadowOf(main).nextStartedActivity
        assertEquals(SearchActivity::class.java.name, found.component!!.className)
        assertEquals("river", found.getStringExtra(Constant.KEY_KEYWORD))
        // The analytics event is found through ShadowLog lines tagged FirebaseAnalytics, matched
        // on the event name prefix and the keyword.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("event " + Constant.ACTION_SEARCH) && it.msg.contains("river") })

        main.findViewById<View>(R.id.btMenu).performClick()
        drawer(main, true)
        main.findViewById<View>(R.id.btCloseSlidingMenu).performClick()
        drawer(main, false)
        main.findViewById<View>(R.id.btMenu).performClick()
        drawer(main, true)
        // The first back press only closes the open drawer and keeps the activity. The second back
        // press finishes it.
        main.onBackPressed()
        drawer(main, false)
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun categoryScreenPagesRefreshesOpensDetailAndShowsOfflinePanel() {
        // The screen requests its first page during setup, so the server must be running before
        // the activity is built.
        NewsServer.start()
        // The category is sent with the lowercase name video, and the header is expected to show
        // it as Video.
        val intent = Intent().putExtra(Constant.KEY_CATEGORY, Gson().toJson(Category().apply { id = "2"; name = "video" }))
        val screen = Robolectric.buildActivity(CategoryDetailActivity::class.java, intent).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rvCategory)
        val srl = screen.findViewById<SwipeRefreshLayout>(R.id.srl)
        val presenter = screen.categoryDetailPresenter
        // All three conditions together mean the first load finished and at least three rows are
        // on screen.
        waitUntil { list.adapter!!.itemCount == 5 && !srl.isRefreshing && list.childCount > 2 }
        assertEquals("Video", screen.findViewById<TextView>(R.id.tvCategoryName).text)
        assertEquals("Watch: morning fog rolls over the harbour", list.getChildAt(0).findViewById<TextView>(R.id.tvTitlePostOfCategory).text)
        list.scrollBy(0, 100000)
        // Scrolling far past the end asks for the next page. Paging stops at page 3 with
        // canLoadMore false, and the count stays 5, so the later page added no rows.
        waitUntil { presenter.page == 3 && !presenter.isLoading }
        assertFalse(presenter.canLoadMore)
        assertEquals(5, list.adapter!!.itemCount)

        // SwipeRefreshLayout keeps its listener in the private field mListener. It is read by
        // reflection and called as a pull gesture would call it.
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (refresh.get(srl) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // After a refresh the page counter is back at 2, one past the reloaded first page, and the
        // row count stays 5.
        waitUntil { presenter.page == 2 && !presenter.isLoading }
        assertEquals(5, list.adapter!!.itemCount)

        list.scrollToPosition(0)
        waitUntil { list.childCount > 2 }
        // After scrolling back to the top, child 2 is the third row.
        list.getChildAt(2).performClick()
        val detail = shadowOf(screen).nextStartedActivity
        assertEquals(NewsDetailActivity::class.java.name, detail.component!!.className)
        // The detail intent carries a KEY_TIME key and a position. The list saved under that key
        // must hold the tapped story, id 114, at that position.
        val saved = PreferenceUtils(RuntimeEnvironment.getApplication()).getListNews(detail.getStringExtra(Constant.KEY_TIME)!!)
        assertEquals("114", saved[detail.getIntExtra(Constant.KEY_POSITION, -1)].id)

        // A null active network makes the app see no connection, so a freshly built screen shows
        // llNoConnection right after setup.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val offline = Robolectric.buildActivity(CategoryDetailActivity::class.java, intent).setup().get()
        assertEquals(View.VISIBLE, offline.findViewById<View>(R.id.llNoConnection).visibility)
    }
}
