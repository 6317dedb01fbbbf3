/*
 * Robolectric tests that drive the news detail flow from start to finish. Each test fetches news
 * JSON from the address returned by NewsServer.start, saves the list in preferences under a fresh
 * time key, and opens NewsDetailActivity at a chosen position. The tests then check the pager
 * pages and their RecyclerView rows. They also exercise the bookmark, font size, share, comment,
 * related, image and video actions, and NewsDetailPresenter's loading guards. Every activity built
 * here is recorded in opened, so closeAll can pause, stop and destroy it after each test.
 */
package com.example.computer.starterandroid

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.provider.MediaStore
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.example.computer.starterandroid.app.Constant
import com.example.computer.starterandroid.base.mvp.BasePresenter
import com.example.computer.starterandroid.model.ListNewsResponse
import com.example.computer.starterandroid.model.News
import com.example.computer.starterandroid.model.NewsDetailItem
import com.example.computer.starterandroid.module.comment.FbCommentsActivity
import com.example.computer.starterandroid.module.detail.INewsDetailView
import com.example.computer.starterandroid.module.detail.NewsDetailActivity
import com.example.computer.starterandroid.module.detail.NewsDetailFragment
import com.example.computer.starterandroid.module.detail.NewsDetailPresenter
import com.example.computer.starterandroid.module.listimage.ImageFragment
import com.example.computer.starterandroid.module.player.PlayerActivity
import com.example.computer.starterandroid.module.saved.SavedActivity
import com.example.computer.starterandroid.module.viewphoto.ViewImageActivity
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.google.gson.JsonParser
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL

/** The news detail screen. A tall screen lays out every row of a detail page. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h3000dp")
class DetailJobsTest {
    /**
     * A BasePresenter built on first use. The tests use its injected Gson, preferences and
     * database helper to prepare data and to check what the screens stored.
     */
    private val p by lazy { BasePresenter() }
    /**
     * A getter, so each use reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val opened = mutableListOf<ActivityController<*>>()

    @After
    fun closeAll() = opened.forEach { it.pause().stop().destroy() }

    /**
     * Reads the "response" array of the JSON at path, such as "cate/1", and maps it to News with
     * the presenter's Gson.
     */
    private fun news(path: String): List<News> {
        val body = JsonParser().parse(URL(NewsServer.start() + path).readText()).asJsonObject
        return p.mGson.fromJson(body["response"], Array<News>::class.java).toList()
    }

    /**
     * setup runs create, start, resume and visible, so the returned activity is ready for clicks.
     */
    private fun <T : Activity> build(cls: Class<T>, i: Intent): T =
        Robolectric.buildActivity(cls, i).also { opened += it }.setup().get()

    /**
     * A key built from nanoTime gives each call its own stored list, so a list saved by an earlier
     * call is never read back.
     */
    private fun open(list: List<News>, pos: Int): NewsDetailActivity {
        val time = "t" + System.nanoTime()
        p.mPreferenceUtils.saveListNews(list, time, p.mGson)
        return build(NewsDetailActivity::class.java, Intent(app, NewsDetailActivity::class.java)
            .putExtra(Constant.KEY_TIME, time).putExtra(Constant.KEY_POSITION, pos)
            .putExtra(Constant.KEY_LIST_NEWS_TYPE, NewsDetailActivity.TYPE_LIST_NEWS))
    }

    /**
     * Every NewsDetailFragment the fragment manager holds, which is the shown page and the pages
     * kept next to it. Opening position 2 of 5 gives three.
     */
    private fun pages(a: Activity) = (a as NewsDetailActivity).supportFragmentManager.fragments.filterIsInstance<NewsDetailFragment>()

    /**
     * The page whose position equals the pager's current item. first throws if that page has not
     * been created yet.
     */
    private fun page(a: Activity) = pages(a).first { it.position == a.findViewById<ViewPager>(R.id.vpNewsDetail).currentItem }

    /**
     * childCount counts only rows that are laid out, so rows scrolled off the list would not
     * appear.
     */
    private fun views(f: NewsDetailFragment): List<View> =
        f.view!!.findViewById<RecyclerView>(R.id.rvContent).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }

    /**
     * The ViewHolder's simple class name, such as TitleViewHolder, which the tests use to tell row
     * kinds apart.
     */
    private fun kind(v: View) = (v.parent as RecyclerView).getChildViewHolder(v).javaClass.simpleName

    /** Each shown row as "HolderName:texts". */
    private fun rows(f: NewsDetailFragment) = views(f).map { kind(it) + ":" + shownTexts(it).joinToString("|") }

    /** Waits until the page shows its body and its related news. */
    private fun loaded(f: NewsDetailFragment): NewsDetailFragment {
        // Related rows come last, after the Source row, so waiting for one also waits for the
        // body.
        waitUntil { rows(f).any { it.startsWith("RelatedViewHolder") } }
        return f
    }

    /**
     * First laid-out row of the given kind. Throws NoSuchElementException when there is none.
     */
    private fun row(f: NewsDetailFragment, kind: String) = views(f).first { kind(it) == kind }

    /**
     * The resource id the ImageView's drawable was created from, used to tell the bookmark and
     * sound icons apart.
     */
    private fun icon(v: View) = shadowOf((v as ImageView).drawable).createdFromResId

    @Test
    fun detailShowsTappedNewsBodyAndRelatedAndSwipes() {
        // Opens position 2 of the cate/1 list. The pager holds all 5 news and starts on the tapped
        // one.
        val list = news("cate/1")
        val a = open(list, 2)
        val pager = a.findViewById<ViewPager>(R.id.vpNewsDetail)
        assertEquals(5, pager.adapter!!.count)
        assertEquals(2, pager.currentItem)
        val n = list[2]
        // The body starts with an empty header row and the title, then holds the description, a
        // text paragraph, two images and one video.
        val r = rows(loaded(page(a)))
        assertEquals(listOf("ImageHeaderViewHolder:", "TitleViewHolder:" + n.title), r.take(2))
        assertTrue(r.contains("TextViewHolder:" + n.description))
        assertTrue(r.contains("TextViewHolder:Officials said the work would begin soon, weather permitting, and finish within the season. Read the full notice"))
        assertEquals(2, r.count { it.startsWith("ImageViewHolder") })
        assertEquals(1, r.count { it.startsWith("VideoViewHolder") })
        // Rows after the Source row are the related news. The text between ':' and the first '|'
        // is each one's title.
        val related = r.drop(r.indexOf("TextViewHolder:Source: " + n.source) + 1)
            .map { it.substringAfter(":").substringBefore("|") }
        // Related news are the rest of the same list, every title except the shown one. They are
        // compared as sets, so order does not matter.
        assertEquals(list.filter { it.id != n.id }.map { it.title }.toSet(), related.toSet())

        // Swiping to page 3 loads that page's own title and description.
        pager.currentItem = 3
        val r3 = rows(loaded(page(a)))
        assertEquals("TitleViewHolder:" + list[3].title, r3[1])
        assertTrue(r3.contains("TextViewHolder:" + list[3].description))
    }

    @Test
    fun bookmarkSavesShowsSnackbarAndUnsaves() {
        val list = news("cate/1").take(2)
        val a = open(list, 1)
        val bt = a.findViewById<View>(R.id.btBookmark)
        assertEquals(R.drawable.ic_bookmark_detail, icon(bt))
        // Tapping saves list[1] to the database, swaps the icon, and shows a snackbar whose SHOW
        // action opens SavedActivity.
        bt.performClick()
        settle(300)
        assertTrue(p.mDBHelper.checkNewsSaved(list[1].id!!))
        assertEquals(R.drawable.ic_unbookmark_detail, icon(bt))
        val decor = a.window.decorView
        assertEquals("Post saved", decor.findViewById<TextView>(R.id.snackbar_text).text.toString())
        val action = decor.findViewById<TextView>(R.id.snackbar_action)
        assertEquals("SHOW", action.text.toString())
        action.performClick()
        assertEquals(SavedActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // A second tap removes the saved news and restores the first icon.
        bt.performClick()
        assertFalse(p.mDBHelper.checkNewsSaved(list[1].id!!))
        assertEquals(R.drawable.ic_bookmark_detail, icon(bt))
    }

    @Test
    fun fontSizeAppliesToAllPagesOrOnlyTheShownOne() {
        val a = open(news("cate/1"), 2)
        val shown = loaded(page(a))
        // Opens the font dialog, taps a size row when one is given, sets the apply-to-all box,
        // then taps Done.
        fun choose(row: Int?, all: Boolean) {
            a.findViewById<View>(R.id.btFontSize).performClick()
            val d = ShadowDialog.getLatestDialog()
            row?.let { d.findViewById<View>(it).performClick() }
            d.findViewById<CheckBox>(R.id.cbApplyAll).isChecked = all
            d.findViewById<View>(R.id.btDone).performClick()
            settle(200)
        }
        // Large with apply-all is stored as "large" and applied to every loaded page, which is
        // three pages here.
        choose(R.id.rlLarge, true)
        assertEquals("large", p.mPreferenceUtils.getTextSize())
        assertEquals(3, pages(a).size)
        assertTrue(pages(a).all { it.adapter!!.textSizeToUse == R.dimen.text_detail_large })
        // The shown text row's size in pixels must equal the text_detail_large dimension.
        val text = row(shown, "TextViewHolder").findViewById<TextView>(R.id.tvContent)
        assertEquals(a.resources.getDimension(R.dimen.text_detail_large), text.textSize)

        choose(null, true) // Done alone keeps the stored size
        assertEquals("large", p.mPreferenceUtils.getTextSize())
        assertTrue(pages(a).all { it.adapter!!.textSizeToUse == R.dimen.text_detail_large })

        // Small without apply-all leaves the stored size at large. It changes only the shown page,
        // the middle of the three when sorted by position.
        choose(R.id.rlSmall, false)
        assertEquals("large", p.mPreferenceUtils.getTextSize())
        assertEquals(listOf(false, true, false), pages(a).sortedBy { it.position }.map { it.adapter!!.textSizeToUse == R.dimen.text_detail_small })
    }

    @Test
    fun shareStartsChooserWithShareUrl() {
        val list = news("cate/1").take(2)
        val a = open(list, 1)
        // Share goes through a chooser wrapping an ACTION_SEND intent whose text is the news'
        // urlShare.
        a.findViewById<View>(R.id.btShare).performClick()
        val i = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, i.action)
        val send = i.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(list[1].urlShare, send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun commentsOpenWebLinkInWebView() {
        val list = news("cate/1").take(2)
        val a = open(list, 1)
        // The comment button passes linkWeb as KEY_URL, and the comments screen loads a URL
        // containing that link encoded.
        a.findViewById<View>(R.id.btComment).performClick()
        val i = shadowOf(a).nextStartedActivity
        assertEquals(FbCommentsActivity::class.java.name, i.component!!.className)
        assertEquals(list[1].linkWeb, i.getStringExtra(Constant.KEY_URL))
        val c = build(FbCommentsActivity::class.java, i)
        assertTrue(shadowOf(c.findViewById<WebView>(R.id.wvComments)).lastLoadedUrl.contains(Uri.encode(list[1].linkWeb)))
    }

    @Test
    fun relatedTapOpensDetailOfThatNews() {
        // With a one-item list, the related row's title is read before the tap and must be the
        // only news on the detail screen it opens.
        val a = open(news("cate/1").take(1), 0)
        val v = row(loaded(page(a)), "RelatedViewHolder")
        val title = v.findViewById<TextView>(R.id.tvTitlePostOfCategory).text.toString()
        v.performClick()
        val i = shadowOf(a).nextStartedActivity
        assertEquals(NewsDetailActivity::class.java.name, i.component!!.className)
        val b = build(NewsDetailActivity::class.java, i)
        assertEquals(listOf(title), b.listNews!!.map { it.title })
    }

    @Test
    fun imageTapOpensViewerAtIndexAndDownloadSaves() {
        val a = open(news("cate/1").take(1), 0)
        // The first image row of the body opens the viewer with KEY_POSITION 1, and the viewer's
        // pager has three pages.
        row(loaded(page(a)), "ImageViewHolder").performClick()
        val i = shadowOf(a).nextStartedActivity
        assertEquals(ViewImageActivity::class.java.name, i.component!!.className)
        assertEquals(1, i.getIntExtra(Constant.KEY_POSITION, -1))
        val v = build(ViewImageActivity::class.java, i)
        val pager = v.findViewById<ViewPager>(R.id.vpImage)
        assertEquals(3, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)
        // The first download tap only asks for storage permission. After the grant, a second tap
        // shows image_saved and inserts one row into the external images store.
        val perm = "android.permission.WRITE_EXTERNAL_STORAGE"
        v.findViewById<View>(R.id.btDownload).performClick()
        assertTrue(shadowOf(v).lastRequestedPermission.requestedPermissions.contains(perm))
        shadowOf(app).grantPermissions(perm)
        v.findViewById<View>(R.id.btDownload).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == v.getString(R.string.image_saved) }
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(app.contentResolver).insertStatements.single().uri)
        // A page whose view is rebuilt (the pager detaches far pages) shows its image again.
        val f = v.supportFragmentManager.fragments.filterIsInstance<ImageFragment>().first()
        // commitNow runs each transaction at once, so the fragment's view is rebuilt before the
        // check below.
        v.supportFragmentManager.beginTransaction().detach(f).commitNow()
        v.supportFragmentManager.beginTransaction().attach(f).commitNow()
        // The image view must sit inside the rebuilt rlParent, not inside the view that was
        // detached.
        assertSame(f.view!!.findViewById<View>(R.id.rlParent), f.ivImage!!.parent)
    }

    @Test
    fun videoOpensPlayerWithMuteAndFullScreen() {
        val a = open(news("cate/2").take(1), 0)
        // The clip URL is the server address with api/ replaced by media/clip.mp4.
        val clip = NewsServer.start().replace("api/", "media/clip.mp4")
        // On a video news, the header image and the video row both send the clip as KEY_MP4.
        row(loaded(page(a)), "ImageHeaderViewHolder").performClick()
        assertEquals(clip, shadowOf(a).nextStartedActivity.getStringExtra(Constant.KEY_MP4))
        row(page(a), "VideoViewHolder").performClick()
        val i = shadowOf(a).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, i.component!!.className)
        assertEquals(clip, i.getStringExtra(Constant.KEY_MP4))
        val c = Robolectric.buildActivity(PlayerActivity::class.java, i).also { opened += it }.setup()
        val pl = c.get()
        // The thumbnail is hidden once the player has been set up.
        waitUntil { pl.findViewById<View>(R.id.rlThumbnail).visibility == View.GONE }
        val sound = pl.findViewById<View>(R.id.btSound)
        val player = pl.findViewById<SimpleExoPlayerView>(R.id.vv).player
        // The sound button toggles between muted (volume 0, ic_off_volume) and full volume (volume
        // 1, ic_sound).
        sound.performClick()
        assertEquals(R.drawable.ic_off_volume, icon(sound))
        assertEquals(0f, player.volume)
        sound.performClick()
        assertEquals(R.drawable.ic_sound, icon(sound))
        assertEquals(1f, player.volume)
        // Full screen requests sensor landscape. After a landscape configuration change, back
        // returns to portrait instead of finishing the player.
        pl.findViewById<View>(R.id.btToggleScreen).performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, pl.requestedOrientation)
        RuntimeEnvironment.setQualifiers("+land")
        c.configurationChange()
        pl.onBackPressed()
        assertFalse(pl.isFinishing)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, pl.requestedOrientation)
    }

    /**
     * Counts each callback, so the presenter's guards can be checked by number. The list form of
     * onGetNewsDetail is not counted.
     */
    private class FakeView : INewsDetailView {
        var loads = 0; var hides = 0; var details = 0; var related = 0
        override fun showLoading() { loads++ }
        override fun hideLoading() { hides++ }
        override fun onGetNewsDetail(content: List<NewsDetailItem>) {}
        override fun onGetNewsDetail(content: JSONObject?) { details++ }
        override fun onGetRelatedNews(listNewsResponse: ListNewsResponse?) { related++ }
    }

    @Test
    fun presenterGuards() {
        NewsServer.start()
        val v = FakeView()
        val pr = NewsDetailPresenter(v)
        // Two requests in a row: the second is dropped while the first loads, so only one detail
        // and one showLoading arrive.
        pr.getNewsDetail("101")
        pr.getNewsDetail("102")
        waitUntil { v.details == 1 }
        // The pause gives a dropped request time to show up if it had been sent after all.
        settle(500)
        assertEquals(1, v.details)
        assertEquals(1, v.loads)
        pr.getNewsDetail("102") // the first request has finished, so this one runs
        waitUntil { v.details == 2 }
        pr.getNewsDetail("102?page=x#") // a failed request hides the loading and frees the next one
        waitUntil { v.hides == 1 }
        assertFalse(pr.isLoading)

        // The related news of n load once. With canLoadMoreRelated false, the next call does
        // nothing and isLoadingRelated stays false.
        val n = news("cate/1")[0]
        pr.getRelatedNews(n)
        waitUntil { v.related == 1 }
        assertFalse(pr.isLoadingRelated)
        pr.canLoadMoreRelated = false
        pr.getRelatedNews(n)
        assertFalse(pr.isLoadingRelated)
        pr.canLoadMoreRelated = true
        n.category!!.id = "1?page=x#" // the server fails on page=x and closes the connection
        // A failing related request sets isLoadingRelated, clears it when the request fails, and
        // adds no onGetRelatedNews call.
        pr.getRelatedNews(n)
        assertTrue(pr.isLoadingRelated)
        waitUntil { !pr.isLoadingRelated }
        assertEquals(1, v.related)
    }

    @Test
    fun detailKeepsItsNewsWhenRecreated() {
        val list = news("cate/1").take(2)
        open(list, 1)
        val c = opened.last().recreate() // a rotation
        assertFalse(c.get().isFinishing)
        // The recreated activity still holds the same news ids in the same order.
        assertEquals(list.map { it.id }, (c.get() as NewsDetailActivity).listNews!!.map { it.id })
    }

    @Test
    fun detailClosesWithoutTimeOrWithEmptyList() {
        // With no KEY_TIME extra, or with an empty stored list, the activity finishes at once.
        assertTrue(build(NewsDetailActivity::class.java, Intent(app, NewsDetailActivity::class.java)).isFinishing)
        assertTrue(open(emptyList(), 0).isFinishing)
    }

    @Test
    fun bodyDropsBadItemsAndUnknownIdShowsNone() {
        // Id 999 gets no detail, so after the wait only the header and title rows show.
        val n = news("cate/1")[0].apply { id = "999" }
        val f = page(open(listOf(n), 0))
        settle(800)
        assertEquals(listOf("ImageHeaderViewHolder:", "TitleViewHolder:" + n.title), rows(f))
        // Of these four items, only the last text is kept. The page-number text and both links are
        // dropped, and the Source row follows it.
        val items = """[{"type":"text","content":"Pages: 1 2"},{"type":"link","href":"x","content":"Next up: the weekend weather report"},
            {"type":"link","href":"x","content":"Tap"},{"type":"text","content":"A body line that stays in place."}]"""
        val shown = f.adapter!!.listItem.size
        f.onGetNewsDetail(JSONObject("""{"meta":{"status":200},"response":{"parse_content":$items}}"""))
        Thread.sleep(300) // parsed off the UI thread: the rows change only once the UI thread runs
        assertEquals(shown, f.adapter!!.listItem.size)
        waitUntil { rows(f).size > 2 }
        assertEquals(listOf("TextViewHolder:A body line that stays in place.", "TextViewHolder:Source: " + n.source), rows(f).drop(2))
    }

    @Test
    fun savedStateChangeElsewhereRefreshesShownIcon() {
        val list = news("cate/1").take(2)
        val a = open(list, 1)
        val bt = a.findViewById<View>(R.id.btBookmark)
        // Saving straight to the database does not change the icon. Posting list[0] leaves the
        // icon as it is, while posting the shown list[1] refreshes it to saved.
        p.mDBHelper.saveNews(list[1], p.mGson)
        EventBus.getDefault().post(list[0])
        assertEquals(R.drawable.ic_bookmark_detail, icon(bt))
        EventBus.getDefault().post(list[1])
        assertEquals(R.drawable.ic_unbookmark_detail, icon(bt))
    }
}
