/*
 * Shows one news article as a scrolling list of rows inside a detail pager, and hands clicks on
 * its images, videos and related stories to other screens. onViewCreated decodes the News from the
 * arguments, builds the header rows and the adapter, and asks the presenter for the article body.
 * Either onGetNewsDetail overload then appends the body, a source row and native ads, and starts
 * the related-news request. onGetRelatedNews appends those stories with ads between them and
 * updates the presenter's paging flags. Everything here edits adapter.listItem and the shared
 * Constant.listNativeAds, and text size comes from preferences or from a TextSizeEvent.
 */
package com.example.computer.starterandroid.module.detail

import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.example.computer.starterandroid.R
import com.example.computer.starterandroid.app.Constant
import com.example.computer.starterandroid.base.BaseFragment
import com.example.computer.starterandroid.event.TextSizeEvent
import com.example.computer.starterandroid.model.Image
import com.example.computer.starterandroid.model.ListNewsResponse
import com.example.computer.starterandroid.model.News
import com.example.computer.starterandroid.model.NewsDetailItem
import com.example.computer.starterandroid.module.player.PlayerActivity
import com.example.computer.starterandroid.module.viewphoto.ViewImageActivity
import com.example.computer.starterandroid.utils.DeviceUtils
import com.example.computer.starterandroid.utils.LogUtils
import com.example.computer.starterandroid.utils.generateSource
import com.example.computer.starterandroid.utils.getListNewsDetailItem
import com.example.computer.starterandroid.utils.setLayoutManagerVertical
import kotlinx.android.synthetic.main.fragment_news_detail.*
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as the presenter's view, so the presenter calls back into the onGetNewsDetail,
 * onGetRelatedNews and loading methods below.
 */
class NewsDetailFragment : BaseFragment(), INewsDetailView {

    /**
     * Assigned near the end of onViewCreated, and every callback reaches it with a safe call, so
     * rows that arrive while it is null are not added.
     */
    var adapter: NewsDetailAdapter? = null

    /**
     * Built with this fragment as its view, and also used for its Gson instance, its preference
     * helper and the loading and paging flags this class sets.
     */
    val newsDetailPresenter = NewsDetailPresenter(this)

    var news: News? = null
    /**
     * The page index passed in the arguments, which is only written to the log here.
     */
    var position = 0

    /**
     * Holds the thread parsing the latest JSON detail response, and is replaced each time a new
     * response arrives.
     */
    var threadParseNewsDetail: Thread? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_news_detail
    }

    override fun createView(view: View) {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rvContent?.setLayoutManagerVertical()
        val timePrepare = System.currentTimeMillis()
        // Registration is needed for onTextSizeChange to receive TextSizeEvent posts.
        registerEventBus()
        // The !! means the fragment must be created with an arguments Bundle, or this throws.
        position = arguments!!.getInt(Constant.KEY_POSITION, 0)
        val newsData = arguments!!.getString(Constant.KEY_NEWS, "") ?: ""
        news = newsDetailPresenter.mGson.fromJson(newsData, News::class.java)
        val isVideoNews = arguments!!.getBoolean(Constant.KEY_VIDEO_NEWS, false)

        // The detail request is made only when the News decoded, and the adapter does not exist
        // yet at this point.
        news?.let {
            newsDetailPresenter.getNewsDetail("${it.id}")
        }

        // The header rows are the first image, when there is one, followed by the title. For
        // example, two images give [images[0], "title"], and no images give just ["title"]. A null
        // title shows as the text "null".
        val listDataAdapter = mutableListOf<Any>()
        // Stays empty unless the first image has a url, and is then handed to the adapter as its
        // cover.
        var cover = ""
        news?.images?.let { listImages ->
            if (listImages.isNotEmpty()) {
                listDataAdapter.add(listImages[0])
                listImages[0]?.url?.let {
                    cover = it
                }
            }
        }
        listDataAdapter.add("${news?.title}")

        // The content width is the screen width less twenty times Constant._1sdp, and it is passed
        // to the adapter.
        val screenWidth =
            DeviceUtils.getScreenWidth(activity!!) - 20 * Constant._1sdp
        // Turns adapter clicks into launches of the player, the image viewer or another detail
        // activity.
        val listener = object : NewsDetailAdapter.NewsActionListener {
            override fun showVideo(linkVideo: String, thumbnail: String) {
                val bundle = Bundle()
                bundle.putString(Constant.KEY_MP4, linkVideo)
                bundle.putString(Constant.KEY_THUMBNAIL, thumbnail)
                mActivity?.showActivity(PlayerActivity::class.java, bundle)
            }

            // The related list is saved in preferences under a timestamp key, so the Bundle only
            // carries that key, the index and the list type, not the list itself.
            override fun onRelatedNewsSelect(listNews: List<News>, position: Int) {
                val time = "${System.currentTimeMillis()}"
                newsDetailPresenter.mPreferenceUtils.saveListNews(
                    listNews,
                    time, newsDetailPresenter.mGson
                )
                val bundle = Bundle()
                bundle.putInt(Constant.KEY_POSITION, position)
                bundle.putString(Constant.KEY_TIME, time)
                bundle.putString(Constant.KEY_LIST_NEWS_TYPE, NewsDetailActivity.TYPE_LIST_NEWS)
                mActivity?.showActivity(NewsDetailActivity::class.java, bundle)
                mActivity?.overridePendingTransition(R.anim.slide_up, R.anim.idle)
            }

            override fun showImageFromHeader(image: Image, listItem: List<Any>) {
                //when click on image header ---> play first video if video exists, otherwise show image on full screen
                news?.let {
                    // Only the first entry of the videos JSON array is played, using its "content"
                    // string as the MP4 link and the news cover as the thumbnail. An empty array
                    // does nothing.
                    if (it.videos.isNullOrEmpty()) {
                        showImage(image, listItem)
                    } else {
                        val jsonArrayVideo = JSONArray(it.videos)
                        if (jsonArrayVideo.length() > 0) {
                            val bundle = Bundle()
                            LogUtils.d("VideoLinkSend = " + jsonArrayVideo.optJSONObject(0)
                                .optString("content"))
                            bundle.putString(
                                Constant.KEY_MP4, "${jsonArrayVideo.optJSONObject(0)
                                    .optString("content")}"
                            )
                            bundle.putString(Constant.KEY_THUMBNAIL, it.cover)
                            mActivity?.showActivity(PlayerActivity::class.java, bundle)
                        }
                    }
                }
            }

            // Builds the gallery from image rows only: header Image objects and body items of
            // TYPE_IMAGE. For example, rows [Image A, "title", text, image item B] filter to [A,
            // B]. Clicking A gives index 0 and the urls [A.url, B.content]. indexOf relies on
            // equals, so a row that is not found gives -1.
            override fun showImage(image: Image, listItem: List<Any>) {
                newsDetailPresenter.logEvent(Constant.ACTION_SHOW_FULL_IMAGE)
                val listImage = mutableListOf<String>()

                val listRawData =
                    listItem.filter { it is Image || (it is NewsDetailItem && "${it.type}" == NewsDetailItem.TYPE_IMAGE) }
                val index = listRawData.indexOf(image)
                LogUtils.d("indexImage = $index")
                listRawData.forEach {
                    if (it is Image) {
                        listImage.add("${it.url}")
                    } else if (it is NewsDetailItem) {
                        listImage.add("${it.content}")
                    }
                }

                // The millisecond timestamp is the preference key that ViewImageActivity receives
                // as KEY_TIME to read the list back.
                val time = System.currentTimeMillis()
                newsDetailPresenter.mPreferenceUtils.saveListImage(
                    listImage,
                    "$time",
                    newsDetailPresenter.mGson
                )
                val bundle = Bundle()
                bundle.putInt(Constant.KEY_POSITION, index)
                bundle.putString(Constant.KEY_TIME, "$time")
                mActivity?.showActivity(ViewImageActivity::class.java, bundle)
            }


            // Works like the Image overload above but for an image row from the article body, so
            // both overloads give the same ordering and index scheme.
            override fun showImage(newsDetailItem: NewsDetailItem, listItem: List<Any>) {
                newsDetailPresenter.logEvent(Constant.ACTION_SHOW_FULL_IMAGE)
                val listImage = mutableListOf<String>()
                val listRawData =
                    listItem.filter { it is Image || (it is NewsDetailItem && "${it.type}" == NewsDetailItem.TYPE_IMAGE) }

                val index = listRawData.indexOf(newsDetailItem)
                LogUtils.d("indexNewsDetailItem = $index")
                listRawData.forEach {
                    if (it is Image) {
                        listImage.add("${it.url}")
                    } else if (it is NewsDetailItem) {
                        listImage.add("${it.content}")
                    }
                }

                val time = System.currentTimeMillis()
                newsDetailPresenter.mPreferenceUtils.saveListImage(
                    listImage,
                    "$time",
                    newsDetailPresenter.mGson
                )
                val bundle = Bundle()
                bundle.putInt(Constant.KEY_POSITION, index)
                bundle.putString(Constant.KEY_TIME, "$time")
                mActivity?.showActivity(ViewImageActivity::class.java, bundle)
            }
        }

        // isVideoPost and cover come from the arguments and the header image, so the adapter can
        // treat the header differently for video news.
        adapter =
            NewsDetailAdapter(
                listDataAdapter,
                screenWidth,
                listener,
                newsDetailPresenter,
                isVideoPost = isVideoNews,
                cover = cover
            )

        news?.let { _news ->
            if (!_news.videos.isNullOrEmpty()) {
                // When the news has videos, the first video's "content" becomes the adapter's
                // header video.
                val jsonArrayVideo = JSONArray(_news.videos)
                if (jsonArrayVideo.length() > 0) {
                    adapter?.videoHeader = "${jsonArrayVideo.optJSONObject(0).optString("content")}"
                }
            }
        }

        // Any stored value other than "large" or "small" keeps the normal dimension.
        var textDimenSize = R.dimen.text_detail_normal
        val textDimenSizeString = newsDetailPresenter.mPreferenceUtils.getTextSize()
        when {
            textDimenSizeString == "normal" -> {
                textDimenSize = R.dimen.text_detail_normal
            }
            textDimenSizeString == "large" -> {
                textDimenSize = R.dimen.text_detail_large
            }
            textDimenSizeString == "small" -> {
                textDimenSize = R.dimen.text_detail_small
            }
        }

        adapter?.textSizeToUse = textDimenSize

        rvContent?.adapter = adapter

        // Pull to refresh only stops the spinner and does not reload anything.
        srl?.setOnRefreshListener {
            hideLoading()
        }

        LogUtils.d("TimeDonePrepare: ${System.currentTimeMillis() - timePrepare}")
    }

    override fun onGetNewsDetail(response: JSONObject?) {
        // Any earlier parse thread is interrupted and dropped before a new one is created, so the
        // field always refers to the latest response.
        threadParseNewsDetail?.let {
            threadParseNewsDetail?.interrupt()
            threadParseNewsDetail = null
        }
        // Parsing runs on its own thread. The rows are appended to adapter.listItem and notified on
        // the UI thread through runOnUiThread.
        threadParseNewsDetail = Thread(object : Runnable {
            override fun run() {

                val timeStart = System.currentTimeMillis()
                val status = response?.optJSONObject("meta")?.optInt("status")
                // Only meta.status 200 leads to rows being added. A missing meta or any other
                // status adds nothing.
                if (status == 200) {
                    val parseContent =
                        response?.optJSONObject("response")?.optJSONArray("parse_content")
                    parseContent?.let { jsonArray ->
                        val listNewsDetail =
                            getListNewsDetailItem(jsonArray, newsDetailPresenter.mGson)
                        // A body whose first item is an image loses that item, and the header's
                        // own image stays in place.
                        if (!listNewsDetail.isNullOrEmpty() &&
                            listNewsDetail.size > 0 &&
                            "${listNewsDetail[0].type}" == NewsDetailItem.TYPE_IMAGE
                        ) {
                            listNewsDetail.removeAt(0)//remove first item if item is image
                        }

                        // The adapter list is edited and notified on the UI thread, not on this
                        // parse thread.
                        mActivity?.runOnUiThread(object : Runnable {
                            override fun run() {
                                //add items
                                Constant.listNativeAds.shuffle()
                                for (item in listNewsDetail) {
                                    if (!item.isBadItem) {
                                        adapter?.listItem?.add(item)
                                    }
                                }

                                //add source
                                LogUtils.d("Source = ${news?.source}")
                                adapter?.listItem?.add(generateSource("${news?.source}"))

                                val canAddNativeAds =
                                    newsDetailPresenter.mPreferenceUtils.isEnableBannerInRecyclerViewDetail
                                // Index 1 is read here, so at least two ads are needed, and the
                                // preference switch must be on.
                                if (canAddNativeAds && Constant.listNativeAds.size > 1) {
                                    adapter?.listItem?.add(Constant.listNativeAds[1])
                                }
                                val timeNotify = System.currentTimeMillis()
                                LogUtils.d("timeStartNotify = $timeNotify : ${news?.title}")
                                hideLoading()
                                newsDetailPresenter.isLoading = false
                                adapter?.notifyDataSetChanged()

                                // The 400 ms delay runs after notifyDataSetChanged, so the layout
                                // manager can report visible positions before the first ad is
                                // placed.
                                Handler().postDelayed(object : Runnable {
                                    override fun run() {

                                        if (canAddNativeAds) {
                                            // Falls back to 0 when the layout manager is not a
                                            // LinearLayoutManager, and 0 skips the insert.
                                            val lastVisiblePos =
                                                (rvContent?.layoutManager as? LinearLayoutManager)
                                                    ?.findLastVisibleItemPosition() ?: 0
                                            LogUtils.d("LastVisible = $lastVisiblePos")
                                            if (lastVisiblePos != 0) {
                                                // The ad goes two rows past the last visible one.
                                                // For example, last visible 5 gives index 7, which
                                                // is used only when the list holds more than 7 rows.
                                                val indexToInsertFirstNativeAds = lastVisiblePos + 2
                                                adapter?.let { _adapter ->
                                                    if (Constant.listNativeAds.size > 0) {
                                                        _adapter.listItem?.let { _listItem ->
                                                            if (indexToInsertFirstNativeAds < _listItem.size) {
                                                                _listItem.add(
                                                                    indexToInsertFirstNativeAds,
                                                                    //add native ads with index 2 after last visible item
                                                                    Constant.listNativeAds[0]
                                                                )
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        //get related news after news detail loaded
                                        news?.let {
                                            // Related news is only requested after the body has
                                            // been added.
                                            newsDetailPresenter.getRelatedNews(it)
                                        }
                                    }
                                }, 400)
                                LogUtils.d("notifyDataSetChangedTime = ${System.currentTimeMillis() - timeNotify} : ${news?.title}")
                            }
                        })
                        LogUtils.d("parseTime = ${System.currentTimeMillis() - timeStart} : ${news?.title}")
                    }
                }
            }
        })

        threadParseNewsDetail?.start()
    }

    /**
     * Unlike the JSON overload, this one edits the list on the calling thread and only hides the
     * loading state and notifies inside runOnUiThread.
     */
    override fun onGetNewsDetail(content: List<NewsDetailItem>) {
        Constant.listNativeAds.shuffle()
        var addedFirstAds = false
        for (item in content) {
            if (!item.isBadItem) {
                adapter?.listItem?.add(item)
            }

            //add ads after long text ---
            if (!("${item.type}" == NewsDetailItem.TYPE_IMAGE || "${item.type}" == NewsDetailItem.TYPE_VIDEO) &&
                ("${item.content}".contains("<a href") ||
                        "${item.content}".length < newsDetailPresenter.mPreferenceUtils.textItemLengthToShowAds)
            ) {
                //do nothing if content is link or text length is less than the configured length
            } else {
                // Checked for every item, including bad items that were not added. The first ad
                // follows the first image or video item, or the first text item that is at least
                // textItemLengthToShowAds long and has no "<a href". For example, with a limit of
                // 200, a 150-character text is skipped and a 300-character text gets the ad after
                // it.
                if (!addedFirstAds) {//add once only in news detail for first native ads
                    if (Constant.listNativeAds.size > 0) {
                        adapter?.listItem?.add(Constant.listNativeAds[0])
                        addedFirstAds = true
                        LogUtils.d("contentSize = ${item.content?.length} content = ${item.content}; condition = ${newsDetailPresenter.mPreferenceUtils.textItemLengthToShowAds}")
                    }
                }
            }
        }

        //add source ---
        LogUtils.d("Source = ${news?.source}")
        adapter?.listItem?.add(generateSource("${news?.source}"))

        // This closing ad needs at least two ads, and here it does not check the preference
        // switch.
        if (Constant.listNativeAds.size > 1) {
            adapter?.listItem?.add(Constant.listNativeAds[1])
        }

        mActivity?.runOnUiThread(object : Runnable {
            override fun run() {
                val time = System.currentTimeMillis()
                hideLoading()
                newsDetailPresenter.isLoading = false
                // This overload requests related news before the notify, with no delay.
                news?.let {
                    newsDetailPresenter.getRelatedNews(it)
                }
                adapter?.notifyDataSetChanged()
                LogUtils.d("TimeNotifyOnGetNewsDetail = ${System.currentTimeMillis() - time}")
            }
        })
    }

    override fun onGetRelatedNews(listNewsResponse: ListNewsResponse?) {
        listNewsResponse?.news?.let { relatedNews ->
            if (relatedNews.isNotEmpty()) {
                val time = System.currentTimeMillis()

                // Drops the current article by comparing ids as strings, and a null id compares as
                // "null".
                val listFilter = relatedNews.filter { "${it.id}" != "${news?.id}" }.toMutableList()

                // The rows are added on the UI thread, right before the notify.
                mActivity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        // On the first page, the shuffled list is put in as a single row at index
                        // 2, so the adapter list must already hold at least two rows.
                        if (newsDetailPresenter.relatedNewPage == 1) {
                            listFilter.shuffle()
                            adapter?.listItem?.add(2, listFilter)
                        }

                        // Shuffled again, then each story is appended, with an ad before every
                        // third one. For example, seven stories give s0 s1 s2 ad s3 s4 s5 ad s6.
                        listFilter.shuffle()
                        for ((index, item) in listFilter.withIndex()) {
                            if (index > 0
                                && index % 3 == 0
                                && Constant.listNativeAds.size > 0
                            ) {
                                Constant.listNativeAds.shuffle()
                                adapter?.listItem?.add(Constant.listNativeAds[0])
                            }
                            adapter?.listItem?.add(item)
                        }
                        val timeUI = System.currentTimeMillis()
                        adapter?.notifyDataSetChanged()
                        hideLoading()
                        // relatedNewPage goes up after every non-empty response.
                        // canLoadMoreRelated turns false when filtering left nothing, for example
                        // when the only story returned was this article.
                        newsDetailPresenter.relatedNewPage += 1
                        newsDetailPresenter.canLoadMoreRelated = !listFilter.isEmpty()
                        newsDetailPresenter.isLoadingRelated = false

                        val activity = mActivity as? NewsDetailActivity
                        LogUtils.d("TimeSetRelatedNews = ${System.currentTimeMillis() - time} ; TimeSetRelatedNewsUI = ${System.currentTimeMillis() - timeUI} ; news = ${news?.title} ; isVisible = ${isVisible} ; position = $position ; parentPosition = ${activity?.getCurrentPosition()}")

                    }
                })

                LogUtils.d("isEnableBannerInRecyclerViewDetail = ${newsDetailPresenter.mPreferenceUtils.isEnableBannerInRecyclerViewDetail}")
            }
        }
    }

    override fun showLoading() {
        // Shows the refresh spinner through the SwipeRefreshLayout, and does nothing when the view
        // is gone.
        srl?.isRefreshing = true
    }

    override fun hideLoading() {
        srl?.isRefreshing = false
    }

    /**
     * Receives TextSizeEvent posts through the EventBus registration from onViewCreated. A null or
     * empty postId applies the size to every open detail, and otherwise only to the article with
     * that id.
     */
    @Subscribe
    fun onTextSizeChange(textSizeEvent: TextSizeEvent) {
        LogUtils.d("onTextSizeChange textSizeEvent = ${textSizeEvent.textSizeDimen}")
        if (textSizeEvent.postId.isNullOrEmpty() || textSizeEvent.postId == "${news?.id}") {
            adapter?.textSizeToUse = textSizeEvent.textSizeDimen
            adapter?.notifyDataSetChanged()
        }
    }
}
