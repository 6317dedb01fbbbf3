/*
 * Tests cover the article body parser, the HTML and filtering rules of detail items, the
 * saved-news and category database, the preferences store, and the paging logic of three
 * presenters. FakeView implements the list, search and category view interfaces, so one instance
 * counts every presenter's loading, hiding and error calls and records the size of each delivered
 * page. The presenter tests rely on those counts to tell when each request has finished.
 * PlainRulesTest checks display names, the formatted date, category text and Java serialization of
 * the News model.
 */
package com.example.computer.starterandroid

import com.example.computer.starterandroid.base.mvp.BasePresenter
import com.example.computer.starterandroid.model.Category
import com.example.computer.starterandroid.model.ListNewsResponse
import com.example.computer.starterandroid.model.News
import com.example.computer.starterandroid.model.NewsDetailItem
import com.example.computer.starterandroid.model.NewsDetailParagraph
import com.example.computer.starterandroid.module.category.detail.CategoryDetailPresenter
import com.example.computer.starterandroid.module.category.detail.ICategoryDetailView
import com.example.computer.starterandroid.module.listnews.IListNewsView
import com.example.computer.starterandroid.module.listnews.ListNewsPresenter
import com.example.computer.starterandroid.module.search.ISearchView
import com.example.computer.starterandroid.module.search.SearchPresenter
import com.example.computer.starterandroid.utils.getListNewsDetailItem
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val p by lazy { BasePresenter() }

    /**
     * Builds a detail item from its type, content and optional href.
     */
    private fun item(type: String, content: String, href: String? = null) =
        NewsDetailItem().also { it.type = type; it.content = content; it.href = href }

    @Test
    fun detailBodyMerging() {
        // The body mixes paragraphs with a nested array, a bare string, doubly nested content,
        // links wrapping images and plain text items.
        val body = JSONArray("""[
          {"type":"p","content":[{"type":"text","content":"a"},{"type":"text-strong","content":"b"},
            {"type":"image","content":"i1.png"},{"type":"text-italic","content":"c"},{"type":"link","href":"h","content":"d"}]},
          [{"type":"video","content":"v.mp4"}, 7],
          "junk",
          {"type":"p","content":[[{"type":"text","content":"nested"}]]},
          {"type":"p","content":[{"type":"link","content":[{"type":"image","content":"i2.png"}]},{"type":"text","content":"f"}]},
          {"type":"p","content":[{"type":"text","content":"g"},{"type":"link","href":"h","content":"k"},{"type":"text","content":"m"}]},
          {"type":"p","content":[{"type":"text","content":"n"},{"type":"link","content":[{"type":"image","content":"i3.png"}]}]},
          {"type":"p","content":[{"type":"text","content":"q"},{"type":"link","href":"h","content":"[1]"}]},
          {"type":"text","content":"[Photo] r"}, {"type":"text","content":""}
        ]""")
        // In the first paragraph, a and b merge into one text item, the image splits it, and c
        // joins the following link. The array yields only its video, and "junk" and 7 add nothing.
        // In the g, k, m paragraph, the link becomes its own item. Each item is printed by
        // htmlCode, falling back to content.
        assertEquals(listOf("text:a <b>b</b> ", "image:i1.png", "text:<i>c</i> <a href = \"h\">d</a>", "video:v.mp4",
            "text:nested", "image:i2.png", "text:f ", "text:g ", "link:<a href = \"h\">k</a>", "text:m ",
            "text:n ", "image:i3.png", "text:q <a href = \"h\">[1]</a>", "text:[Photo] r", "text:"),
            getListNewsDetailItem(body, p.mGson).map { it.type + ":" + (it.htmlCode.ifEmpty { it.content }) })
    }

    @Test
    fun detailItemRules() {
        // htmlCode wraps the content according to its type, and an image produces an empty string.
        assertEquals(listOf("x", "<b>x</b>", "<i>x</i>", "<a href = \"h\">x</a>", ""),
            listOf("text", "text-strong", "text-italic", "link", "image").map { item(it, "x", "h").htmlCode })
        // An explicit html value takes the place of the generated markup.
        assertEquals("<p>y</p>", item("text-strong", "x").also { it.html = "<p>y</p>" }.htmlCode)
        // The link text more, text starting with PAGES:, and a link starting with NEXT UP: are all
        // bad items. A plain long link, Photo credit and an image are not.
        assertTrue(item("link", "more", "h").isBadItem)
        assertTrue(item("text", "PAGES: 1 2").isBadItem)
        assertTrue(item("link", "NEXT UP: a rather long story title", "h").isBadItem)
        assertFalse(item("link", "a rather long story title", "h").isBadItem)
        assertFalse(item("link", "Photo credit", "h").isBadItem)
        assertFalse(item("image", "x").isBadItem)

        val para = NewsDetailParagraph()
        para.contents = listOf(item("text", "a"), item("link", "b", "h"), item("image", "i.png"), item("text-strong", "c"))
        // Inline items merge around the image, which gives three items: a text, the image and a
        // text.
        val all = para.listAllItem
        assertEquals(listOf("a <a href = \"h\">b</a> ", "", "<b>c</b> "), all.map { it.htmlCode })
        assertEquals("i.png", all[1].content)
        // The second read returns the same list instance, so the list is built once and then
        // reused.
        assertSame(all, para.listAllItem)
    }

    @Test
    fun database() {
        val db = p.mDBHelper
        val news = { id: String -> News().also { it.id = id } }
        // The first save returns a positive row id. Saving the same id again returns -1.
        assertTrue(db.saveNews(news("1"), p.mGson) > 0)
        assertEquals(-1L, db.saveNews(news("1"), p.mGson))
        // The sleep gives the second save a later time, so it is listed first.
        Thread.sleep(5)
        db.saveNews(news("2"), p.mGson)
        assertEquals(listOf("2", "1"), db.getSavedNews(p.mGson).map { it.id })
        db.unsaveNews("2")
        assertEquals(listOf("1"), db.getSavedNews(p.mGson).map { it.id })

        listOf("News", "History", "video").forEachIndexed { i, name -> db.saveCategory(Category().also { it.id = "$i"; it.name = name }, p.mGson) }
        // The category named video comes first, and the others keep the order they were saved in.
        assertEquals(listOf("video", "News", "History"), db.getSavedCategories(p.mGson).map { it.name })
        db.clearCategories()
        assertEquals(0, db.getNumberOfCategory())
    }

    @Test
    fun preferences() {
        val prefs = p.mPreferenceUtils
        val list = listOf(News().also { it.id = "7" })
        prefs.saveListNews(list, "t1", p.mGson)
        assertEquals(listOf("7"), prefs.getListNews("t1", p.mGson).map { it.id })
        // An unknown key gives an empty list rather than failing.
        assertTrue(prefs.getListNews("missing").isEmpty())
        prefs.saveListImage(listOf("a.png", "b.png"), "t1", p.mGson)
        assertEquals(listOf("a.png", "b.png"), prefs.getListImage("t1", p.mGson))
        assertEquals("normal", prefs.getTextSize())
        prefs.saveViewNewsCount(); prefs.saveViewNewsCount()
        assertEquals(2L, prefs.viewNewsCount)
        prefs.saveTextSize("large")
        // Clearing removes both the saved story lists and the image lists, but keeps the text
        // size.
        prefs.clearAllListNews()
        assertTrue(prefs.getListImage("t1", p.mGson).isEmpty())
        assertTrue(prefs.getListNews("t1").isEmpty())
        assertEquals("large", prefs.getTextSize())
    }

    /**
     * pages records the size of each delivered response, or null when there is no response or news
     * list.
     */
    private class FakeView : IListNewsView, ISearchView, ICategoryDetailView {
        var loads = 0; var hides = 0; var errors = 0
        val pages = mutableListOf<Int?>()
        override fun showLoading() { loads++ }
        override fun hideLoading() { hides++ }
        override fun onError() { errors++ }
        override fun onGetListNewsResponse(listNewsResponse: ListNewsResponse?) { pages.add(listNewsResponse?.news?.size) }
        override fun onSearchResult(listNewsResponse: ListNewsResponse?) { pages.add(listNewsResponse?.news?.size) }
        override fun onGetListNews(news: List<News>?) {}
        override fun onGetListNewest(response: JSONObject, page: Int) {}
    }

    @Test
    fun listPresenterPaging() {
        NewsServer.start()
        val v = FakeView()
        val lp = ListNewsPresenter(v)
        // The second call starts while the first is still in flight and is ignored, so only one
        // load starts.
        lp.loadCategoryDetail("3"); lp.loadCategoryDetail("3")
        waitUntil { v.hides == 1 }
        lp.loadCategoryDetail("3")
        waitUntil { v.hides == 2 }
        lp.loadCategoryDetail("3")
        // The second page came back empty, which ends paging. The fourth call therefore starts
        // nothing, and loads stays 2.
        assertEquals(listOf(5, 0), v.pages)
        assertEquals(2, v.loads)
        assertFalse(lp.canLoadMore)

        // An unknown category answers meta 404: nothing is delivered, yet the next load may start.
        val unknown = ListNewsPresenter(v)
        unknown.loadCategoryDetail("99")
        waitUntil { v.hides == 3 }
        assertFalse(unknown.isLoading)
        // The page counter does not advance when nothing is delivered.
        assertEquals(1, unknown.page)

        // A page the stand-in can't read fails the request (HTTP 400).
        val bad = ListNewsPresenter(v)
        bad.loadCategoryDetail("3?page=x#")
        waitUntil { v.hides == 4 }
        // The failed request counts one error, leaves the page at 1 and delivers nothing.
        assertEquals(1, v.errors)
        assertFalse(bad.isLoading)
        assertEquals(1, bad.page)
        assertEquals(listOf(5, 0), v.pages)
    }

    @Test
    fun searchAndCategoryPresenters() {
        NewsServer.start()
        val v = FakeView()
        val sp = SearchPresenter(v)
        sp.search("sleep", 1)
        waitUntil { v.hides == 1 }
        // The first page leaves more results to fetch. The second page ends the search, so the
        // third call starts nothing.
        assertTrue(sp.canSearchMore)
        sp.search("sleep", 2)
        waitUntil { v.hides == 2 }
        assertFalse(sp.canSearchMore)
        sp.search("sleep", 3)
        assertEquals(2, v.loads)

        val cp = CategoryDetailPresenter(v)
        val cat = Category().also { it.id = "3?page=x#" }
        // The unreadable id fails, so the page stays 1. After the id is fixed, the load advances
        // the page to 2.
        cp.loadCategoryDetail(cat)
        waitUntil { v.hides == 3 }
        assertEquals(1, cp.page)
        cat.id = "3"
        cp.loadCategoryDetail(cat)
        waitUntil { v.hides == 4 }
        assertEquals(2, cp.page)
        // The recorded sizes are search page 1 with two, search page 2 with none, then the
        // category page with five.
        assertEquals(listOf(2, 0, 5), v.pages)
    }
}

class PlainRulesTest {
    @Test
    fun names() {
        // displayName capitalises the first letter, and a null or empty name gives an empty
        // string.
        assertEquals(listOf("", "", "X", "Tech news"), listOf(null, "", "x", "tech news").map { Category().also { c -> c.name = it }.displayName })
        val news = News().also { it.time = 1717243200; it.category = Category().also { c -> c.name = "history" } }
        // time is read as seconds since the epoch and formatted as full month name, two-digit day
        // and four-digit year.
        assertEquals("June 01, 2024", news.readableDate)
        assertEquals("History", news.readableCategory)
        assertEquals("", News().readableCategory)
        val full = Gson().fromJson("""{"category":{"id":"1"},"images":[{"url":"u","dimension":{"width":2}}]}""", News::class.java)
        // writeObject throws if any object reachable from News is not Serializable, including its
        // category and images.
        ObjectOutputStream(ByteArrayOutputStream()).writeObject(full)
    }
}
