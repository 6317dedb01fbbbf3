/*
 * Feeds one RecyclerView from a single mixed list of News items and UnifiedNativeAd objects.
 * getItemViewType picks a view type from the position and the item's class, onCreateViewHolder
 * inflates the matching layout and holder, and onBindViewHolder casts the item to whatever that
 * holder expects. Position 0 gets the big-post layout; later News become simple rows and any other
 * item becomes an ad row. Each clickable row reports taps to listNewsListener, passing the tapped
 * News together with every News in listData. The trending holder keeps its countdown timer and
 * rotation index in fields of the adapter itself.
 */
package com.example.computer.starterandroid.module.listnews

import android.os.CountDownTimer
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.example.computer.starterandroid.R
import com.example.computer.starterandroid.app.Constant
import com.example.computer.starterandroid.model.News
import com.example.computer.starterandroid.utils.loadImage
import com.example.computer.starterandroid.utils.setLayoutManagerHorizontal
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

/**
 * listData must hold a News at position 0 and only News or UnifiedNativeAd objects after it;
 * otherwise the casts in onBindViewHolder throw ClassCastException.
 */
class ListNewsAdapter(val listData: MutableList<Any>,
                      var listNewsListener: ListNewsListener? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Recomputed on every read, so it always reflects listData's current contents: ads are dropped
     * and order is kept. For example, [News A, Ad, News B] gives [A, B].
     */
    val listRawData: List<News> get() = listData.filterIsInstance<News>()

    /**
     * The same type constants drive getItemViewType, onCreateViewHolder and onBindViewHolder, so
     * each must stay distinct. TOP_TREND_TIME is a var, so a new value only affects timers created
     * after it changes.
     */
    companion object {
        val TYPE_TRENDING = 0
        var TOP_TREND_TIME = 2000.toLong()

        var TYPE_BIG_POST = 1
        var TYPE_HORIZONTAL = 2
        var TYPE_FIRST_POST_OF_CATEGORY = 3
        var TYPE_POST_OF_CATEGORY = 4
        var TYPE_SIMPLE = 5
        var TYPE_ADS = 6
    }

    /**
     * Only one timer reference exists for the whole adapter, so a newly bound trending row
     * replaces whatever timer was stored before.
     */
    var countDownTopTrend: CountDownTimer? = null

    /**
     * Grows without bound; it is reduced modulo the list size each time it is read, so it never
     * indexes past the list.
     */
    var currentPositionTopTrend = 0

    /**
     * The view type is computed again here rather than read from the holder. It must match the
     * type that created the holder, or the holder cast fails.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = listData[position]
        val type = getItemViewType(position)
        when (type) {
            // The cast to List<News> is unchecked because of type erasure, so a wrong element type
            // only fails later when an element is read.
            TYPE_TRENDING -> (holder as TopTrendViewHolder).bind(item as List<News>)
            TYPE_BIG_POST -> (holder as BigPostViewHolder).bind(item as News)
            TYPE_HORIZONTAL -> (holder as HorizontalPostsViewHolder).bind(item as List<News>)
            TYPE_FIRST_POST_OF_CATEGORY -> (holder as FirstPostOfCategoryViewHolder).bind(item as News)
            TYPE_SIMPLE -> (holder as SimpleListViewHolder).setData(item as News)
            TYPE_ADS -> (holder as NativeAdsViewHolder).bind(item as UnifiedNativeAd)
            else -> (holder as PostOfCategoryViewHolder).bind(item as News)
        }
    }

    override fun getItemCount(): Int = listData.size

    /**
     * Any viewType with no branch here, including TYPE_POST_OF_CATEGORY, falls through to the
     * post-of-category layout below.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            TYPE_TRENDING -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_trending_now_feed, parent, false)
                return TopTrendViewHolder(view)
            }
            TYPE_BIG_POST -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_big_post_feed, parent, false)
                return BigPostViewHolder(view)
            }
            TYPE_HORIZONTAL -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_horizontal_list_feed, parent, false)
                return HorizontalPostsViewHolder(view)
            }
            TYPE_FIRST_POST_OF_CATEGORY -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_first_post_of_category_feed, parent, false)
                return FirstPostOfCategoryViewHolder(view)
            }
            TYPE_SIMPLE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_result_no_category, parent, false)
                return SimpleListViewHolder(view)
            }
            TYPE_ADS -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_native_ads_list, parent, false)
                return NativeAdsViewHolder(view)
            }
        }
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_post_of_category, parent, false)
        return PostOfCategoryViewHolder(view)
    }

    /**
     * Example: [News, News, Ad] yields TYPE_BIG_POST, TYPE_SIMPLE, TYPE_ADS.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) TYPE_BIG_POST
        else {
            val item = listData[position]
            // Any item that is not a News is treated as an ad, so its bind will cast it to
            // UnifiedNativeAd.
            if (item is News) TYPE_SIMPLE
            else TYPE_ADS
        }
    }

    inner class TopTrendViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        // Rotates the trending title every TOP_TREND_TIME milliseconds
        fun runTimer(listNews: List<News>) {
            // Because the interval equals the total time, onFinish runs once, after
            // TOP_TREND_TIME. It then calls runTimer again, so the rotation keeps going until the
            // stored timer is cancelled.
            countDownTopTrend = object : CountDownTimer(TOP_TREND_TIME, TOP_TREND_TIME) {
                override fun onTick(millisUntilFinished: Long) {}

                override fun onFinish() {
                    // With 3 titles the index goes 0, 1, 2, 3, and 3 % 3 shows the first title
                    // again. An empty list would divide by zero.
                    currentPositionTopTrend++
                    itemView.findViewById<TextView>(R.id.tvTitleTrending)?.text = listNews[currentPositionTopTrend % listNews.size].title
                    // Each cycle stores a fresh timer in countDownTopTrend, so cancel() always
                    // reaches the one currently running.
                    runTimer(listNews)
                }
            }.start()
        }

        fun bind(listNews: List<News>) {
            // Cancelling first keeps a rebind from leaving a second timer running against the same
            // text view.
            countDownTopTrend?.cancel()
            itemView.findViewById<TextView>(R.id.tvTitleTrending)?.text = listNews[currentPositionTopTrend % listNews.size].title
            runTimer(listNews)
        }
    }

    inner class BigPostViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(news: News) {
            itemView.findViewById<RelativeLayout>(R.id.rlBigPost)?.layoutParams?.width = Constant.screenWidth
            // Height follows a 16:9 ratio using integer division. For example, a width of 1080
            // gives 9720 / 16 = 607.
            itemView.findViewById<RelativeLayout>(R.id.rlBigPost)?.layoutParams?.height = Constant.screenWidth * 9 / 16
            itemView.findViewById<ImageView>(R.id.ivThumbnailBigPost)?.loadImage(news.cover.toString())
            itemView.findViewById<TextView>(R.id.tvTitleBigPost)?.text = news.title
            // Only the rlBigPost container takes clicks here, not the whole itemView.
            itemView.findViewById<RelativeLayout>(R.id.rlBigPost)?.setOnClickListener { listNewsListener?.showNewsDetail(news, listRawData) }
            itemView.findViewById<TextView>(R.id.tvTimePublishBigPost)?.text = news.readableDate
            itemView.findViewById<TextView>(R.id.tvCategoryName)?.text = news.readableCategory
        }
    }

    inner class HorizontalPostsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(listNews: List<News>) {
            // The layout manager and a new inner adapter are set on every bind, so a recycled row
            // never keeps the previous list.
            itemView.findViewById<RecyclerView>(R.id.rvHorizontalFeed)?.setLayoutManagerHorizontal()
            itemView.findViewById<RecyclerView>(R.id.rvHorizontalFeed)?.adapter = HorizontalPostAdapter(listNews)
        }

        /**
         * Being inner, this adapter reaches the outer adapter's listener and listRawData, so a tap
         * passes the full outer News list rather than listNews.
         */
        inner class HorizontalPostAdapter(val listNews: List<News>) : RecyclerView.Adapter<HorizontalPostAdapter.HorizontalPostViewHolder>() {

            override fun onBindViewHolder(holder: HorizontalPostViewHolder, position: Int) = holder.bind(listNews[position])

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HorizontalPostViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_horizontal_item_feed, parent, false)
                return HorizontalPostViewHolder(view)
            }

            override fun getItemCount(): Int = listNews.size

            inner class HorizontalPostViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
                fun bind(news: News) {
                    itemView.findViewById<TextView>(R.id.tvTitleHorizontal)?.text = news.title
                    itemView.findViewById<ImageView>(R.id.ivThumbnailHorizontalPost)?.loadImage(news.cover.toString())
                    itemView.setOnClickListener { listNewsListener?.showNewsDetail(news, listRawData) }
                    itemView.findViewById<TextView>(R.id.tvCategoryNameHorizontal)?.text = news.readableCategory
                }
            }
        }
    }

    inner class FirstPostOfCategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(news: News) {
            itemView.findViewById<ImageView>(R.id.ivThumbnailFirstPostOfCategory)?.loadImage(news.cover.toString())
            itemView.findViewById<TextView>(R.id.tvTitleFirstPostOfCategoryFeed)?.text = news.title
            // Kotlin's String?.plus turns a null name into "null", so a missing category shows
            // "NULL NEWS". A name of "sport" shows "SPORT NEWS".
            itemView.findViewById<TextView>(R.id.tvCategoryNameFirstPostOfCategory)?.text = news.category?.name.plus(" news").toUpperCase()
            itemView.findViewById<TextView>(R.id.tvCategory2)?.text = news.readableCategory
            itemView.setOnClickListener { listNewsListener?.showNewsDetail(news, listRawData) }
            itemView.findViewById<TextView>(R.id.tvTimePublishFirstPost)?.text = news.readableDate
        }
    }

    inner class PostOfCategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(news: News) {
            itemView.findViewById<ImageView>(R.id.ivThumbnailPostOfCategory)?.loadImage(news.cover.toString())
            itemView.findViewById<TextView>(R.id.tvTitlePostOfCategory)?.text = news.title
            itemView.setOnClickListener { listNewsListener?.showNewsDetail(news, listRawData) }
            itemView.findViewById<TextView>(R.id.tvTimePublishPost)?.text = news.readableDate
        }
    }

    inner class NativeAdsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            // Registering the asset views once at creation lets setNativeAd in bind associate the
            // headline, media and advertiser views with the ad.
            itemView.findViewById<UnifiedNativeAdView>(R.id.ad_view_list)?.headlineView = itemView.findViewById<TextView>(R.id.ad_headline_list)
            itemView.findViewById<UnifiedNativeAdView>(R.id.ad_view_list)?.mediaView = itemView.findViewById(R.id.ad_media_list)
            itemView.findViewById<UnifiedNativeAdView>(R.id.ad_view_list)?.advertiserView = itemView.findViewById<TextView>(R.id.ad_advertiser_list)
            // MediaView adds its own children at runtime; this listener makes any image child crop
            // to fill the media area.
            itemView.findViewById<MediaView>(R.id.ad_media_list)?.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
                override fun onChildViewAdded(parent: View?, child: View?) {
                    if (child is ImageView) {
                        child.adjustViewBounds = true
                        child.scaleType = ImageView.ScaleType.CENTER_CROP
                    }
                }

                override fun onChildViewRemoved(parent: View?, child: View?) {}
            })
        }

        fun bind(nativeAd: UnifiedNativeAd) {
            itemView.findViewById<TextView>(R.id.ad_headline_list)?.text = nativeAd.headline.toString()
            // INVISIBLE keeps the advertiser line's space in the layout. The else branch must
            // restore VISIBLE because a recycled holder may have been hidden by an earlier ad.
            if (nativeAd.advertiser.isNullOrEmpty()) itemView.findViewById<TextView>(R.id.ad_advertiser_list)?.visibility = View.INVISIBLE
            else {
                itemView.findViewById<TextView>(R.id.ad_advertiser_list)?.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.ad_advertiser_list)?.text = nativeAd.advertiser.toString()
            }
            // Called after the texts are filled, handing the populated view to the ad object.
            itemView.findViewById<UnifiedNativeAdView>(R.id.ad_view_list)?.setNativeAd(nativeAd)
        }
    }

    inner class SimpleListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(news: News) {
            itemView.findViewById<ImageView>(R.id.ivThumbnailSearchResult)?.loadImage(news.cover.toString())
            itemView.findViewById<TextView>(R.id.tvTitleSearchResult)?.text = news.title
            itemView.findViewById<TextView>(R.id.tvCategorySearchResult)?.text = news.readableCategory
            itemView.findViewById<TextView>(R.id.tvTimePublishSearchResult)?.text = news.readableDate
            itemView.setOnClickListener { listNewsListener?.showNewsDetail(news, listRawData) }
        }
    }

    /**
     * Matches by id, not by reference, and scans the whole list even after finding a match.
     */
    fun containNews(news: News): Boolean = listData.filter { it is News && it.id == news.id }.isNotEmpty()

    /**
     * True as soon as any element is a native ad.
     */
    fun containAds(): Boolean = listData.any { it is UnifiedNativeAd }


    /**
     * The second argument is listRawData at the moment of the tap, ads excluded.
     */
    interface ListNewsListener {
        fun showNewsDetail(news: News, listRawData: List<News>)
    }
}
