/*
 * Renders a news article's detail screen in a single RecyclerView from an untyped list that mixes
 * header images, a title string, body blocks, related news, nested news lists and native ads.
 * getItemViewType picks a view type from each element's runtime class, and for news and ads also
 * from the neighbouring elements. onCreateViewHolder inflates the matching layout.
 * onBindViewHolder casts both the element and the holder and calls that holder's bind or setData.
 * The holders read the adapter's shared properties (itemWidth, textSizeToUse, isVideoPost, cover,
 * videoHeader) at bind time, so a change to them shows only after a rebind, and every click is
 * passed to newsActionListener.
 */
package com.example.computer.starterandroid.module.detail

import android.support.v7.widget.RecyclerView
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd

import com.example.computer.starterandroid.R
import com.example.computer.starterandroid.app.Constant
import com.example.computer.starterandroid.model.Image
import com.example.computer.starterandroid.model.News
import com.example.computer.starterandroid.model.NewsDetailItem
import com.example.computer.starterandroid.utils.loadImage
import com.example.computer.starterandroid.utils.loadImageThumbnailHorizontalItem
import com.example.computer.starterandroid.utils.loadImageThumbnailSmallItem
import com.example.computer.starterandroid.utils.loadImageWithBlueCircleIndicator
import com.example.computer.starterandroid.utils.logTimeDiff
import com.example.computer.starterandroid.utils.setLayoutManagerHorizontal
import com.example.computer.starterandroid.utils.setTextSize
import com.example.computer.starterandroid.utils.LogUtils
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter
import org.sufficientlysecure.htmltextview.HtmlTextView

/**
 * The element order in listItem matters, because view types for News and UnifiedNativeAd depend on
 * the one or two elements before them. itemWidth is a pixel width used to size image rows.
 * textSizeToUse is a dimension resource id, not a size. When cover is non-empty it replaces each
 * video block's own thumbnail. videoHeader is the stream set on the header player when isVideoPost
 * is true.
 */
class NewsDetailAdapter(
        val listItem: MutableList<Any>,
        var itemWidth: Int = 1,
        var newsActionListener: NewsActionListener? = null,
        var presenter: NewsDetailPresenter? = null,
        var textSizeToUse: Int = R.dimen.text_detail_normal,
        var isVideoPost: Boolean = false,
        var cover: String = "",
        var videoHeader: String = ""
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder. The values only need to be distinct from one another.
     */
    companion object {
        val TYPE_TEXT = 1
        val TYPE_IMAGE = 2
        val TYPE_RELATED = 3
        val TYPE_RELATED_OTHER = 4
        val TYPE_RELATED_HORIZONTAL = 6
        val TYPE_IMAGE_HEADER = 7
        val TYPE_TITLE = 8
        val TYPE_ADS = 9
        val TYPE_VIDEO = 10
        val TYPE_NATIVE_ADS = 11
        val TYPE_NULL = 12
        val TYPE_NATIVE_ADS_LIST_ARTICLE = 13
    }

    /**
     * Callbacks for user taps. Each is passed listItem or a one-element list, so the receiver can
     * locate the tapped item.
     */
    interface NewsActionListener {
        fun showImage(newsDetailItem: NewsDetailItem, listItem: List<Any>)
        fun showImage(image: Image, listItem: List<Any>)
        fun onRelatedNewsSelect(listNews: List<News>, position: Int)
        fun showImageFromHeader(image: Image, listItem: List<Any>)
        fun showVideo(linkVideo: String, thumbnail: String)
    }

    /**
     * These four values are read only by AdViewHolder's log line in this adapter.
     */
    var firstAdLoaded: Boolean = false
    var secondAdLoaded: Boolean = false
    var firstAdsPosition: Int = -1
    var secondAdsPosition: Int = -1

    /**
     * TYPE_RELATED_OTHER has no branch of its own here and reaches the else branch, which inflates
     * the smaller related-news layout. Any unknown type would get that same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder = when (viewType) {
            TYPE_TEXT -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_post_detail_text, parent, false)
                TextViewHolder(view)
            }
            TYPE_IMAGE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_post_detail_image, parent, false)
                ImageViewHolder(view)
            }
            TYPE_RELATED -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_related_news, parent, false)
                RelatedViewHolder(view)
            }
            TYPE_RELATED_HORIZONTAL -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_horizontal_list_feed, parent, false)
                HorizontalPostsViewHolder(view)
            }
            TYPE_IMAGE_HEADER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_image_header, parent, false)
                ImageHeaderViewHolder(view)
            }
            TYPE_TITLE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_post_detail_title, parent, false)
                TitleViewHolder(view)
            }
            TYPE_ADS -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_ads, parent, false)
                AdViewHolder(view)
            }
            TYPE_NATIVE_ADS -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_native_ads_2, parent, false)
                NativeAdsViewHolder(view)
            }
            TYPE_NATIVE_ADS_LIST_ARTICLE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_native_ads_list, parent, false)
                NativeAdsInListViewHolder(view)
            }
            TYPE_VIDEO -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_news_detail_video, parent, false)
                VideoViewHolder(view)
            }
            TYPE_NULL -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_null, parent, false)
                NullViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_related_news_other, parent, false)
                RelatedOtherViewHolder(view)
            }
        }
        return viewHolder
    }

    /**
     * One row per listItem element, including ads and nested lists.
     */
    override fun getItemCount(): Int {
        return listItem.size
    }

    inner class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Binds nothing to the views. It only logs the current ad position and load flags.
         */
        fun bind() {
            val renderTime = System.currentTimeMillis()
            LogUtils.d("renderTime = ${System.currentTimeMillis() - renderTime} position = $position ; firstAdsPosition = $firstAdsPosition ; firstAdLoaded = $firstAdLoaded ; secondAdsPosition = $secondAdsPosition ; secondAdLoaded = $secondAdLoaded")
        }
    }

    /**
     * Recomputes the view type rather than trusting the holder class. Most branches use a safe
     * cast and `?: return`, which returns early, without the final timing log, when the holder
     * does not match the type. The TYPE_RELATED and TYPE_ADS branches use hard casts and would
     * throw on a mismatch.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val tTypeBind = System.currentTimeMillis()
        val viewType = getItemViewType(position)
        LogUtils.d("TimeGetItemViewType = ${System.currentTimeMillis() - tTypeBind}")
        when (viewType) {
            TYPE_TEXT -> {
                (holder as? TextViewHolder)?.setData(listItem[position] as NewsDetailItem) ?: return
            }
            TYPE_IMAGE -> {
                (holder as? ImageViewHolder)?.setData(listItem[position] as NewsDetailItem) ?: return
            }
            TYPE_RELATED -> {
                (holder as RelatedViewHolder).setData(listItem[position] as News, position)
            }
            TYPE_RELATED_OTHER -> {
                (holder as? RelatedOtherViewHolder)?.setData(listItem[position] as News, position) ?: return
            }
            TYPE_RELATED_HORIZONTAL -> {
                (holder as? HorizontalPostsViewHolder)?.bind(listItem[position] as MutableList<News>)
            }
            TYPE_IMAGE_HEADER -> {
                (holder as? ImageHeaderViewHolder)?.setData((listItem[position] as Image)) ?: return
            }
            TYPE_TITLE -> {
                (holder as? TitleViewHolder)?.setData(listItem[position] as String) ?: return
            }
            TYPE_ADS -> {
                (holder as AdViewHolder).bind()
            }
            TYPE_VIDEO -> {
                (holder as? VideoViewHolder)?.bind((listItem[position] as NewsDetailItem)) ?: return
            }
            TYPE_NATIVE_ADS -> {
                (holder as? NativeAdsViewHolder)?.bind((listItem[position] as UnifiedNativeAd)) ?: return
            }
            TYPE_NATIVE_ADS_LIST_ARTICLE -> {
                (holder as? NativeAdsInListViewHolder)?.bind((listItem[position] as UnifiedNativeAd)) ?: return
            }
            else -> {
            }
        }
        LogUtils.d("TimeBindViewHolder = ${System.currentTimeMillis() - tTypeBind}")

    }

    /**
     * Branch order matters. Image, String and NewsDetailItem are checked before News, ads and
     * lists, so an element matching more than one check takes the first match. Example list
     * [Image, "t", text item, image item, News, News, News, ad, list]: index 0 gives IMAGE_HEADER,
     * 1 gives TITLE, 2 gives TEXT, 3 gives IMAGE, 4 and 5 give RELATED, 6 gives RELATED_OTHER, 7
     * gives NATIVE_ADS_LIST_ARTICLE and 8 gives RELATED_HORIZONTAL.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            listItem[position] is Image -> {
                TYPE_IMAGE_HEADER
            }
            listItem[position] is String -> {
                TYPE_TITLE
            }
            listItem[position] is NewsDetailItem -> {
                LogUtils.d("getItemViewType $position = ${ (listItem[position] as NewsDetailItem).type} ; content = ${(listItem[position] as NewsDetailItem).content}")
                // Matches on the string form of type. The four text kinds share the HTML text
                // layout, video gets the player layout, and every other type string, including
                // unknown ones, falls through to the image layout.
                when (( listItem[position] as NewsDetailItem)
                        .type.toString()) {
                    NewsDetailItem.TYPE_TEXT_ITALIC,
                    NewsDetailItem.TYPE_TEXT,
                    NewsDetailItem.TYPE_STRONG,
                    NewsDetailItem.TYPE_TEXT_LINK -> TYPE_TEXT
                    NewsDetailItem.TYPE_VIDEO -> TYPE_VIDEO
                    else -> TYPE_IMAGE
                }
            }
            // News shortly after the article body uses the large related layout
            listItem[position] is News -> if (position >= 2 && listItem[position - 2] is NewsDetailItem || position >= 1 && listItem[position - 1] is NewsDetailItem) {
                TYPE_RELATED
            } else {
                TYPE_RELATED_OTHER
            }
            // Ads placed after a news item use the list-style layout
            listItem[position] is UnifiedNativeAd -> {
                if (position > 0 && listItem[position - 1] is News) {
                    TYPE_NATIVE_ADS_LIST_ARTICLE
                } else {
                    TYPE_NATIVE_ADS
                }
            }
            else -> {
                // Any List, whatever its element type, becomes the horizontal strip. Elements of
                // any other class get the empty TYPE_NULL row instead of failing.
                if (listItem[position] as? List<*> != null) {
                    TYPE_RELATED_HORIZONTAL
                } else {
                    TYPE_NULL
                }
            }
        }
    }

    /**
     * Returns true as soon as any body block is found, and false for an empty list or a list
     * holding only headers, news and ads.
     */
    fun containDetailItem(): Boolean {
        listItem.forEach {
            if (it is NewsDetailItem) {
                return true
            }
        }
        return false
    }

    inner class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(newsDetailItem: NewsDetailItem) {
            LogUtils.d("VideoViewHolder source = $cover")
            // The same JzvdStd is looked up again for each use. setUp takes the block's content as
            // the stream source, an empty title and full-screen mode.
            itemView.findViewById<JzvdStd>(R.id.ivVideoThumbnail)?.setUp(newsDetailItem.content.toString(), "", Jzvd.SCREEN_FULLSCREEN)
            // The adapter-wide cover takes priority. Only when it is empty is the block's own
            // thumbnail shown.
            if (cover.isNotEmpty()) {
                itemView.findViewById<JzvdStd>(R.id.ivVideoThumbnail)?.thumbImageView?.loadImage(cover)
            } else {
                itemView.findViewById<JzvdStd>(R.id.ivVideoThumbnail)?.thumbImageView?.loadImage(newsDetailItem.thumbnail.toString())
            }
            // The tap callback always passes the block's own thumbnail, even when cover was
            // displayed.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    newsActionListener?.showVideo(newsDetailItem.content.toString(), newsDetailItem.thumbnail.toString())
                }
            })
        }
    }

    inner class ImageHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Requires image.dimension and its ratio to be non-null, because the `!!` throws
         * otherwise. The row is 20 * Constant._1sdp wider than itemWidth. Example: with itemWidth
         * 1000 and 20 * Constant._1sdp equal to 60, width is 1060, and a ratio of 1.5 gives height
         * 706 after truncating 706.67.
         */
        fun setData(image: Image) {
            val startTime = System.currentTimeMillis()
            LogUtils.d("RatioHeader = ${image.dimension!!.ratio} => width = ${itemWidth + 20 * Constant._1sdp} ; height = ${((itemWidth + 20 * Constant._1sdp).toFloat() / image.dimension!!.ratio!!.toFloat()).toInt()}")
            itemView.findViewById<ImageView>(R.id.ivHeader)?.layoutParams?.width = itemWidth + 20 * Constant._1sdp
            itemView.findViewById<ImageView>(R.id.ivHeader)?.layoutParams?.height = ((itemWidth + 20 * Constant._1sdp).toFloat() / image.dimension!!.ratio!!.toFloat()).toInt()
            // Every visibility is set on both paths, because a recycled holder may last have shown
            // the other mode. In video mode the overlay, play icon and header player are shown,
            // and the image goes into the player's thumbnail instead of ivHeader.
            if (isVideoPost) {
                itemView.run {
                    findViewById<View>(R.id.vShadow)?.visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.ivPlay)?.visibility = View.VISIBLE
                    findViewById<JzvdStd>(R.id.ivVideoThumbnailHeader)?.visibility = View.VISIBLE
                    findViewById<JzvdStd>(R.id.ivVideoThumbnailHeader)?.thumbImageView?.loadImage(image.url.toString())
                    // With an empty videoHeader the header player is shown but gets no stream.
                    if (videoHeader.isNotEmpty()) {
                        findViewById<JzvdStd>(R.id.ivVideoThumbnailHeader)?.setUp(videoHeader, "", Jzvd.SCREEN_FULLSCREEN)
                    }
                }
            } else {
                itemView.run {
                    findViewById<View>(R.id.vShadow)?.visibility = View.GONE
                    findViewById<ImageView>(R.id.ivPlay)?.visibility = View.GONE
                    findViewById<JzvdStd>(R.id.ivVideoThumbnailHeader)?.visibility = View.GONE
                    findViewById<ImageView>(R.id.ivHeader)?.loadImage(image.url.toString())
                }
            }
            // isVideoPost is read when the tap happens, not when the row was bound. In video mode
            // the listener is notified first, and then the player's start button is clicked
            // programmatically.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    if (!isVideoPost) {
                        newsActionListener?.showImageFromHeader(image, listItem)
                    } else {
                        newsActionListener?.showVideo(videoHeader, "")
                        itemView.findViewById<JzvdStd>(R.id.ivVideoThumbnailHeader)?.startButton?.performClick()
                    }
                }
            })
            logTimeDiff("ImageHeaderViewHolder", startTime)
        }
    }

    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(item: NewsDetailItem) {
            val startTime = System.currentTimeMillis()
            // A missing dimension or ratio falls back to 1, which makes the row square. The `?:
            // 1f` below covers the nullable type of the else branch.
            val ratio = if (item.dimension?.ratio == null) {1f} else {item.dimension?.ratio?.toFloat()}
            // The whole row is resized, not ivContent. The division is done in Float and
            // truncated. Example: width 1060 with ratio 2 gives height 530.
            itemView.layoutParams?.run {
                width = itemWidth + 20 * Constant._1sdp
                height = ((itemWidth + 20 * Constant._1sdp) / (ratio ?: 1f)).toInt()
            }
            // Only the exact TYPE_IMAGE type string loads a picture. Other non-text, non-video
            // types reach this holder and are only resized.
            if (item.type.toString() == NewsDetailItem.TYPE_IMAGE) {
                itemView.findViewById<ImageView>(R.id.ivContent)?.loadImageWithBlueCircleIndicator(item.content.toString(), item.dimension?.ratio?.toFloat())
            }
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    newsActionListener?.showImage(item, listItem)
                }
            })
            logTimeDiff("ImageViewHolder", startTime)
        }
    }

    inner class HorizontalPostsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * A new inner adapter is created on every bind, so a recycled strip never keeps the
         * previous list.
         */
        fun bind(listNews: List<News>) {
            val startTime = System.currentTimeMillis()
            itemView.findViewById<RecyclerView>(R.id.rvHorizontalFeed)?.setLayoutManagerHorizontal()
            itemView.findViewById<RecyclerView>(R.id.rvHorizontalFeed)?.adapter = HorizontalPostAdapter(listNews)
            logTimeDiff("HorizontalPostsViewHolder", startTime)
        }

        /**
         * Nested inside the outer holder so its rows can reach newsActionListener through the
         * enclosing adapter instance.
         */
        inner class HorizontalPostAdapter(val listNews: List<News>)
            : RecyclerView.Adapter<HorizontalPostAdapter.HorizontalPostViewHolder>() {
            override fun onBindViewHolder(holder: HorizontalPostViewHolder, position: Int) {
                holder.bind(listNews[position])
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HorizontalPostViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_horizontal_item_feed, parent, false)
                return HorizontalPostViewHolder(view)
            }

            override fun getItemCount(): Int {
                return listNews.size
            }

            inner class HorizontalPostViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
                fun bind(news: News) {
                    val startTime = System.currentTimeMillis()
                    itemView.findViewById<TextView>(R.id.tvTitleHorizontal)?.text = news.title
                    itemView.findViewById<ImageView>(R.id.ivThumbnailHorizontalPost)?.loadImageThumbnailHorizontalItem(news.cover.toString())
                    itemView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            // Hands over just this news as a one-element list at index 0, not the
                            // whole strip.
                            newsActionListener?.onRelatedNewsSelect(listOf(news), 0)
                        }
                    })
                    itemView.findViewById<TextView>(R.id.tvCategoryNameHorizontal)?.text = news.readableCategory
                    logTimeDiff("HorizontalPostViewHolder", startTime)
                }
            }
        }

    }

    inner class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(title: String) {
            val startTime = System.currentTimeMillis()
            itemView.findViewById<TextView>(R.id.tvPostDetailTitle)?.text = title
            logTimeDiff("TitleViewHolder", startTime)
        }
    }

    /**
     * No branch in onCreateViewHolder creates this holder. setData would show the tvRelated
     * heading only on the first of a run of consecutive News elements.
     */
    inner class RelatedTopViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(news: News, position: Int) {
            if (position == 0 || listItem[position - 1] !is News) {
                itemView.findViewById<TextView>(R.id.tvRelated)?.visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.tvRelated)?.visibility = View.GONE
            }
            itemView.layoutParams?.width = itemWidth
            itemView.findViewById<TextView>(R.id.tvTitleRelatedTop)?.text = news.title
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    newsActionListener?.onRelatedNewsSelect(listOf(news), 0)
                }
            })
        }
    }

    /**
     * Like RelatedViewHolder, but loads the cover through the small-thumbnail loader. Both fix the
     * row width to itemWidth, without the 20 * Constant._1sdp added for image rows.
     */
    inner class RelatedOtherViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(news: News, position: Int) {
            val startTime = System.currentTimeMillis()
            LogUtils.d("RelatedViewHolder ${news.cover}")
            itemView.layoutParams?.width = itemWidth
            itemView.findViewById<ImageView>(R.id.ivThumbnailPostOfCategory)?.loadImageThumbnailSmallItem(news.cover.toString())
            itemView.findViewById<TextView>(R.id.tvTitlePostOfCategory)?.text = news.title
            itemView.findViewById<TextView>(R.id.tvTimePublishPost)?.text = news.readableDate
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    newsActionListener?.onRelatedNewsSelect(listOf(news), 0)
                }
            })
            logTimeDiff("RelatedOtherViewHolder", startTime)
        }
    }

    /**
     * Used for news within two positions after a body block. Its cover goes through the general
     * loadImage.
     */
    inner class RelatedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(news: News, position: Int) {
            val startTime = System.currentTimeMillis()
            LogUtils.d("RelatedViewHolder ${news.cover}")
            itemView.layoutParams?.width = itemWidth
            itemView.findViewById<ImageView>(R.id.ivThumbnailPostOfCategory)?.loadImage(news.cover.toString())
            itemView.findViewById<TextView>(R.id.tvTitlePostOfCategory)?.text = news.title
            itemView.findViewById<TextView>(R.id.tvTimePublishPost)?.text = news.readableDate
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    newsActionListener?.onRelatedNewsSelect(listOf(news), 0)
                }
            })
            logTimeDiff("RelatedViewHolder", startTime)
        }
    }

    inner class TextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Runs once per holder. LinkMovementMethod is what lets taps on links inside the HTML text
         * open them, and holders keep it when they are recycled.
         */
        init {
            itemView.findViewById<HtmlTextView>(R.id.tvContent)?.movementMethod = LinkMovementMethod.getInstance()
            itemView.findViewById<HtmlTextView>(R.id.tvContent)?.setLinksClickable(true)
        }

        fun setData(item: NewsDetailItem) {
            val startTime = System.currentTimeMillis()
            // Repeats the same four text types that getItemViewType maps to TYPE_TEXT, so a block
            // of any other type leaves the view showing its previous content.
            if (item.type.toString() == NewsDetailItem.TYPE_TEXT_ITALIC
                    || item.type.toString() == NewsDetailItem.TYPE_TEXT
                    || item.type.toString() == NewsDetailItem.TYPE_STRONG
                    || item.type.toString() == NewsDetailItem.TYPE_TEXT_LINK) {
                itemView.run {
                    val htmlCode = item.htmlCode
                    // HtmlHttpImageGetter is bound to the same view so that images embedded in the
                    // HTML load into it. The text size is applied after the HTML is set, from the
                    // dimension resource in textSizeToUse.
                    findViewById<HtmlTextView>(R.id.tvContent)?.setHtml(htmlCode, HtmlHttpImageGetter(findViewById<HtmlTextView>(R.id.tvContent)))
                    findViewById<HtmlTextView>(R.id.tvContent)?.setTextSize(textSizeToUse)
                }
            }
            logTimeDiff("TextViewHolder", startTime)
        }
    }


    /**
     * Registers each asset view with UnifiedNativeAdView once per holder, so the ad SDK knows
     * which views hold the headline, media, body, call to action, icon, price, stars, store and
     * advertiser.
     */
    inner class NativeAdsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            val time = System.currentTimeMillis()
            itemView.run {
                findViewById<UnifiedNativeAdView>(R.id.ad_view)?.headlineView = findViewById<TextView>(R.id.ad_headline)
                findViewById<UnifiedNativeAdView>(R.id.ad_view)?.mediaView = findViewById<MediaView>(R.id.ad_media)
                findViewById<UnifiedNativeAdView>(R.id.ad_view)?.bodyView = findViewById<TextView>(R.id.ad_body)
                findViewById<UnifiedNativeAdView>(R.id.ad_view)?.callToActionView = findViewById<TextView>(R.id.ad_call_to_action)
                findViewById<UnifiedNativeAdView>(R.id.ad_view)?.iconView = findViewById<ImageView>(R.id.ad_icon)
                findViewById<UnifiedNativeAdView>(R.id.ad_view)?.priceView = findViewById<TextView>(R.id.ad_price)
                findViewById<UnifiedNativeAdView>(R.id.ad_view)?.starRatingView = findViewById<RatingBar>(R.id.ad_stars)
                findViewById<UnifiedNativeAdView>(R.id.ad_view)?.storeView = findViewById<TextView>(R.id.ad_store)
                findViewById<UnifiedNativeAdView>(R.id.ad_view)?.advertiserView = findViewById<TextView>(R.id.ad_advertiser)
                findViewById<MediaView>(R.id.ad_media)?.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
                    override fun onChildViewAdded(parent: View?, child: View?) {
                    }

                    override fun onChildViewRemoved(parent: View?, child: View?) {
                    }

                })
            }
            logTimeDiff("NativeAdsInit", time)
        }

        /**
         * Only the headline, call-to-action and advertiser text are filled in here. setNativeAd is
         * called last, after the texts are set, which ties the ad to the registered views.
         */
        fun bind(nativeAd: UnifiedNativeAd) {
            val startTime = System.currentTimeMillis()
            itemView.run {
                findViewById<TextView>(R.id.ad_headline)?.text = nativeAd.getHeadline().toString()
                findViewById<TextView>(R.id.ad_call_to_action)?.text = nativeAd.getCallToAction().toString()

                // INVISIBLE rather than GONE keeps the advertiser slot's space, so the layout does
                // not shift between ads with and without an advertiser.
                if (nativeAd.getAdvertiser() == null || nativeAd.getAdvertiser().isEmpty()) {
                    findViewById<TextView>(R.id.ad_advertiser)?.visibility = View.INVISIBLE
                } else {
                    findViewById<TextView>(R.id.ad_advertiser)?.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.ad_advertiser)?.text = nativeAd.getAdvertiser().toString()
                }

                findViewById<UnifiedNativeAdView>(R.id.ad_view).setNativeAd(nativeAd)
            }
            logTimeDiff("NativeAdsViewHolder", startTime)
        }
    }

    /**
     * A smaller ad layout used right after a News element, with only the headline, media and
     * advertiser registered.
     */
    inner class NativeAdsInListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.run {
                findViewById<UnifiedNativeAdView>(R.id.ad_view_list)?.headlineView = findViewById<TextView>(R.id.ad_headline_list)
                findViewById<UnifiedNativeAdView>(R.id.ad_view_list)?.mediaView = findViewById<MediaView>(R.id.ad_media_list)
                findViewById<UnifiedNativeAdView>(R.id.ad_view_list)?.advertiserView = findViewById<TextView>(R.id.ad_advertiser_list)
                findViewById<MediaView>(R.id.ad_media_list)?.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
                    override fun onChildViewAdded(parent: View?, child: View?) {
                    }

                    override fun onChildViewRemoved(parent: View?, child: View?) {
                    }

                })
            }
        }

        /**
         * Same order as NativeAdsViewHolder.bind: fill the texts, hide the advertiser when it is
         * null or empty, then attach the ad.
         */
        fun bind(nativeAd: UnifiedNativeAd) {
            val startTime = System.currentTimeMillis()
            itemView.run {
                findViewById<TextView>(R.id.ad_headline_list)?.text = nativeAd.getHeadline().toString()

                if (nativeAd.getAdvertiser() == null || nativeAd.getAdvertiser().isEmpty()) {
                    findViewById<TextView>(R.id.ad_advertiser_list)?.visibility = View.INVISIBLE
                } else {
                    findViewById<TextView>(R.id.ad_advertiser_list)?.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.ad_advertiser_list)?.text = nativeAd.getAdvertiser().toString()
                }

                findViewById<UnifiedNativeAdView>(R.id.ad_view_list)?.setNativeAd(nativeAd)
            }
            logTimeDiff("NativeAdsInListViewHolder", startTime)
        }
    }

    /**
     * Inflates item_null and binds nothing. It gives elements of unrecognised class a row, so the
     * list positions stay aligned with listItem.
     */
    inner class NullViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
