/*
 * Robolectric tests cover the saved-posts screen, the search screen and push messages through
 * their real views and intents. Detail screens receive a KEY_TIME key and a position, and
 * storedIds reads the list saved under that key, so each opened intent can be checked against the
 * rows that were shown. The saved-posts test also detaches and reattaches the list fragment to
 * check that a load arriving with no view survives. The push test posts notifications through the
 * messaging service, then follows the tap intent through SplashActivity, with the categories first
 * uncached and then cached.
 */
package com.example.computer.starterandroid

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.example.computer.starterandroid.app.Constant
import com.example.computer.starterandroid.base.mvp.BasePresenter
import com.example.computer.starterandroid.firebase.WowFBMessagingService
import com.example.computer.starterandroid.model.Category
import com.example.computer.starterandroid.model.News
import com.example.computer.starterandroid.module.category.detail.CategoryDetailActivity
import com.example.computer.starterandroid.module.detail.NewsDetailActivity
import com.example.computer.starterandroid.module.saved.SavedActivity
import com.example.computer.starterandroid.module.saved.SavedFragment
import com.example.computer.starterandroid.module.search.SearchActivity
import com.example.computer.starterandroid.module.splash.SplashActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ListsJobsTest {
    /**
     * Lazy, so it is built only once Robolectric has set up the application. It supplies the
     * database helper, preferences and Gson.
     */
    private val p by lazy { BasePresenter() }

    private fun storedIds(intent: Intent) = p.mPreferenceUtils.getListNews(intent.getStringExtra(Constant.KEY_TIME)!!).map { it.id }

    private fun title(row: View) = row.findViewById<TextView>(R.id.tvTitleSearchResult).text.toString()

    @Test
    fun savedPosts() {
        NewsServer.start()
        val news = listOf("103", "101", "102").map { id -> News().apply { this.id = id; title = "T$id" } }
        // The 5 ms sleeps give each save a distinct time. The saved list shows the newest first,
        // which gives 102, 101, 103.
        news.forEach { p.mDBHelper.saveNews(it, p.mGson); Thread.sleep(5) }
        // The detail opens on a one-item list holding story 101 at position 0.
        p.mPreferenceUtils.saveListNews(listOf(news[1]), "feed")
        val detail = Robolectric.buildActivity(NewsDetailActivity::class.java, Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity::class.java)
            .putExtra(Constant.KEY_TIME, "feed").putExtra(Constant.KEY_POSITION, 0)).setup().get()
        // Reads the resource id the bookmark drawable was created from, so the icon can be
        // compared after later removals.
        val icon = { shadowOf(detail.findViewById<ImageView>(R.id.btBookmark).drawable).createdFromResId }
        // While 101 is saved, the button shows ic_unbookmark_detail. Once 101 is removed below, it
        // shows ic_bookmark_detail.
        assertEquals(R.drawable.ic_unbookmark_detail, icon())

        val saved = Robolectric.buildActivity(SavedActivity::class.java).setup().get()
        val rv = saved.findViewById<RecyclerView>(R.id.rvSaved)
        val empty = saved.findViewById<View>(R.id.llEmpty)
        waitUntil { rv.childCount == 3 }
        assertEquals(listOf("T102", "T101", "T103"), (0 until 3).map { title(rv.getChildAt(it)) })
        rv.getChildAt(1).findViewById<View>(R.id.clItem).performClick()
        val open = shadowOf(saved).nextStartedActivity
        assertEquals(NewsDetailActivity::class.java.name, open.component!!.className)
        assertEquals(1, open.getIntExtra(Constant.KEY_POSITION, -1))
        // The opened detail gets the saved list in its shown order, with the tapped row's
        // position.
        assertEquals(listOf("102", "101", "103"), storedIds(open))

        // Finds the row by its title, taps its remove button, then waits until animations have
        // stopped and the row count matches the database.
        val remove = { id: String ->
            (0 until rv.childCount).map { rv.getChildAt(it) }.first { title(it) == "T$id" }.findViewById<View>(R.id.btRemove).performClick()
            waitUntil { !rv.isAnimating && rv.childCount == p.mDBHelper.getSavedNews(p.mGson).size }
        }
        remove("101")
        assertEquals(listOf("102", "103"), p.mDBHelper.getSavedNews(p.mGson).map { it.id })
        // The detail screen opened earlier updates its icon after the removal, without being
        // rebuilt.
        assertEquals(R.drawable.ic_bookmark_detail, icon())
        assertEquals(View.GONE, empty.visibility)
        remove("102"); remove("103")
        // Removing the last saved post shows the empty panel.
        assertEquals(View.VISIBLE, empty.visibility)

        // The list's view is rebuilt: a load that lands with no view is kept, and the new view shows it.
        val f = saved.supportFragmentManager.fragments.filterIsInstance<SavedFragment>().single()
        // commitNow detaches at once, so the view is already gone when the load below arrives.
        saved.supportFragmentManager.beginTransaction().detach(f).commitNow()
        f.onGetListSaved(listOf(news[0]))
        settle(200)
        saved.supportFragmentManager.beginTransaction().attach(f).commitNow()
        // The same adapter object must back the new RecyclerView, so the rows delivered while
        // detached are kept.
        assertSame(f.adapter, f.view!!.findViewById<RecyclerView>(R.id.rvSaved).adapter)
    }

    @Test
    fun search() {
        NewsServer.start()
        val intent = Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java).putExtra(Constant.KEY_KEYWORD, "the")
        val search = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        val rv = search.findViewById<RecyclerView>(R.id.rvSearchResult)
        val bar = search.findViewById<EditText>(R.id.searchBar)
        val empty = search.findViewById<View>(R.id.llEmpty)
        val count = { rv.adapter!!.itemCount }
        // The first page of results for the keyword holds ten rows.
        waitUntil { count() == 10 && rv.childCount > 0 }
        // Each scroll to the end loads one more page: 20 rows, then 24, so the last page held
        // four.
        for (n in listOf(20, 24)) {
            rv.scrollBy(0, 100000)
            waitUntil { count() == n && !search.searchPresenter.isSearching }
        }
        rv.scrollBy(0, 100000)
        waitUntil { !search.searchPresenter.canSearchMore }
        // Once canSearchMore is false, a further scroll must not request anything, and the count
        // stays 24.
        rv.scrollBy(0, 100000)
        settle(300)
        assertEquals(24, count())
        assertEquals(View.GONE, empty.visibility)

        val row = rv.getChildAt(0)
        // The first child after scrolling is not adapter position 0, so its real position is
        // looked up.
        val pos = rv.getChildAdapterPosition(row)
        val tapped = search.adapter.listResult[pos]
        // Tapping the category label opens that category's screen rather than the article.
        row.findViewById<View>(R.id.tvCategorySearchResult).performClick()
        val cat = shadowOf(search).nextStartedActivity
        assertEquals(CategoryDetailActivity::class.java.name, cat.component!!.className)
        assertEquals(tapped.category!!.id, p.mGson.fromJson(cat.getStringExtra(Constant.KEY_CATEGORY), Category::class.java).id)
        row.performClick()
        val open = shadowOf(search).nextStartedActivity
        assertEquals(NewsDetailActivity::class.java.name, open.component!!.className)
        assertEquals(pos, open.getIntExtra(Constant.KEY_POSITION, -1))
        // The stored list keeps the adapter's order, so the tapped story sits at its own position.
        assertEquals(tapped.id, storedIds(open)[pos])

        bar.setText("zzz")
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // A keyword with no matches empties the list and shows the empty panel.
        waitUntil { count() == 0 && empty.visibility == View.VISIBLE }
        bar.setText("river")
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil { count() == 3 && rv.childCount == 3 }
        assertEquals(View.GONE, empty.visibility)
        search.onError() // online: the error message offers a retry instead of searching again at once
        // onError leaves searching off until the retry action is tapped.
        assertFalse(search.searchPresenter.isSearching)
        waitUntil { shownTexts(search.window.decorView).contains(search.getString(R.string.error_message)) }
        search.findViewById<View>(android.support.design.R.id.snackbar_action).performClick()
        // The retry action sets isSearching at once, and it clears when the answer arrives.
        assertTrue(search.searchPresenter.isSearching)
        waitUntil { !search.searchPresenter.isSearching }
        search.findViewById<View>(R.id.btClose).performClick()
        // The close button clears the search bar, so the search on the next line runs with an
        // empty keyword.
        assertEquals("", bar.text.toString())
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals(search.getString(R.string.search_alert_keyword_empty), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pushMessage() {
        // The returned base URL, with its api/ suffix removed, gives the root used for the
        // notification image URL.
        val base = NewsServer.start()
        val service = Robolectric.buildService(WowFBMessagingService::class.java).create().get()
        val nm = shadowOf(service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val payload = """{"type":"article","id":"109","title":"Along the river","category_id":"3"}"""
        service.onMessageReceived(RemoteMessage(mapOf(Constant.KEY_CUSTOM_NOTIFICAION to payload)))
        service.onMessageReceived(RemoteMessage(mapOf(Constant.KEY_CUSTOM_NOTIFICAION to payload, Constant.KEY_IMAGE_URL_NOTIFICATION to base.removeSuffix("api/") + "img/x.png")))
        // Three messages are sent: an article, the same article with an image URL, and a category
        // payload. Only the two articles post a notification.
        service.onMessageReceived(RemoteMessage(mapOf(Constant.KEY_CUSTOM_NOTIFICAION to """{"type":"category","id":"3"}""")))
        val posted = nm.allNotifications
        assertEquals(2, posted.size)
        // The message sent without an image URL is the one with no EXTRA_PICTURE.
        val plain = posted.first { it.extras.get(Notification.EXTRA_PICTURE) == null }
        assertNotNull(posted.first { it != plain }.extras.get(Notification.EXTRA_PICTURE))
        assertEquals("Along the river", plain.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // savedIntent is the intent wrapped in the tap's PendingIntent. It must open
        // SplashActivity and carry the payload on.
        val tap = shadowOf(plain.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, tap.component!!.className)
        assertEquals("109", org.json.JSONObject(tap.getStringExtra(Constant.KEY_CUSTOM_NOTIFICAION)!!).getString("id"))

        // A detail opened from the notification shows a one-item list holding story 109 at
        // position 0.
        val checkDetail = { intent: Intent ->
            assertEquals(NewsDetailActivity::class.java.name, intent.component!!.className)
            assertEquals(0, intent.getIntExtra(Constant.KEY_POSITION, -1))
            assertEquals(listOf("109"), storedIds(intent))
        }
        // Categories not cached: the splash fetches them, then MainActivity opens the detail.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, tap).setup().get()
        var main: Intent? = null
        // Nothing is started until the splash has fetched the categories.
        waitUntil { main = shadowOf(splash).nextStartedActivity; main != null }
        assertEquals(MainActivity::class.java.name, main!!.component!!.className)
        // MainActivity built with the splash's intent receives the payload and opens the detail
        // itself.
        val mainActivity = Robolectric.buildActivity(MainActivity::class.java, main).setup().get()
        checkDetail(shadowOf(mainActivity).nextStartedActivity)

        // Categories cached: the splash opens both at once (nextStartedActivity gives the latest first).
        val splash2 = Robolectric.buildActivity(SplashActivity::class.java, tap).setup().get()
        checkDetail(shadowOf(splash2).nextStartedActivity)
        assertEquals(MainActivity::class.java.name, shadowOf(splash2).nextStartedActivity.component!!.className)
        // The splash finishes after starting exactly two activities, which is why nothing is left
        // in the queue.
        assertTrue(splash2.isFinishing)
        assertNull(shadowOf(splash2).nextStartedActivity)
    }
}
