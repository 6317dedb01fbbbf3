/*
 * Holds app-wide string keys, action and timing labels, social and policy links, config fallbacks
 * and a default icon URL, along with mutable process-wide state shared through this singleton: a
 * screen width and one-sdp pixel size written at app start, item size fields, a News list cache
 * keyed by string, and a list of native ads.
 */
package com.example.computer.starterandroid.app

import com.example.computer.starterandroid.model.News
import com.google.android.gms.ads.formats.UnifiedNativeAd

object Constant {

    val PREF_NAME = "Funny_Pet"
    val KEY_CATEGORY = "KEY_CATEGORY"
    val KEY_CATEGORY_NAME = "KEY_CATEGORY_NAME"
    val KEY_NEWS = "KEY_NEWS"
    val KEY_VIDEO_NEWS = "KEY_VIDEO_NEWS"
    val KEY_POSITION = "KEY_POSITION"
    val KEY_LIST_NEWS_TYPE = "KEY_LIST_NEWS_TYPE"
    val KEY_TIME = "KEY_TIME"
    val KEY_KEYWORD = "KEY_KEYWORD"
    val KEY_IMAGE_URL = "KEY_IMAGE_URL"
    val KEY_EMBED_YOUTUBE = "KEY_EMBED_YOUTUBE"
    val KEY_MP4 =  "KEY_MP4"
    val KEY_THUMBNAIL = "KEY_THUMBNAIL"
    /**
     * Unlike the KEY_ strings above, these values differ from their constant names, so they must
     * match the exact field names of the data they are looked up in.
     */
    val KEY_URL = "url"
    val KEY_CUSTOM_NOTIFICAION = "custom_notification"
    val KEY_IMAGE_URL_NOTIFICATION = "image-url"
    val TYPE_NOTIFICATION_CATEGORY = "category"
    val TYPE_NOTIFICATION_POST = "article"

//    config
    val DEFAULT_CONFIG_VIEW_PER_INTER = 5L
    val DEFAULT_CONFIG_ENABLE_INTER = true
    val DEFAULT_CONFIG_ENABLE_BANNER_RECYCLER_VIEW_DETAIL = true

    /**
     * Stays 0 until AppApplication.onCreate writes the pixel size of R.dimen._1sdp, so reads
     * before that get 0.
     */
    var _1sdp: Int = 0

    val ACTION_CLICK_FROM_LIST_NEWS = "ACTION_CLICK_FROM_LIST_NEWS"
    val ACTION_CLICK_FROM_LIST_SEARCH = "ACTION_CLICK_FROM_LIST_SEARCH"
    val ACTION_CLICK_FROM_LIST_BOOKMARK = "ACTION_CLICK_FROM_LIST_BOOKMARK"
    val ACTION_SHOW_FULL_IMAGE ="ACTION_SHOW_FULL_IMAGE"
    val ACTION_CLICK_FROM_LIST_RELATED_BOTTOM = "ACTION_CLICK_FROM_LIST_RELATED_BOTTOM"
    val ACTION_CLICK_FROM_LIST_RELATED_TOP= "ACTION_CLICK_FROM_LIST_RELATED_TOP"
    val ACTION_SWIPE_NEWS_DETAIL= "ACTION_SWIPE_NEWS_DETAIL"
    val ACTION_BOOKMARK= "ACTION_BOOKMARK"
    val ACTION_UNBOOKMARK= "ACTION_UNBOOKMARK"
    val ACTION_WATCH_VIDEO= "ACTION_WATCH_VIDEO"
    val ACTION_SHARE = "ACTION_SHARE"
    val ACTION_SHOW_CATEGORY ="ACTION_SHOW_CATEGORY"
    val ACTION_LOAD_MORE ="ACTION_LOAD_MORE"
    val ACTION_SEARCH ="ACTION_SEARCH"
    val ACTION_COMMENT ="ACTION_COMMENT"

    //    time
    val TIME_GET_NEWS_DETAIL = "TIME_GET_NEWS_DETAIL"
    val TIME_SEARCH = "TIME_SEARCH"
    val TIME_GET_LIST_CATE = "TIME_GET_LIST_CATE"
    val TIME_GET_HOME = "TIME_GET_HOME"
    val TIME_GET_CATEGORY_DETAIL = "TIME_GET_CATEGORY_DETAIL"

    val LINK_FB = "https://www.facebook.com/example-page"
    val LINK_TWITTER = "https://twitter.com/example_account"
    val LINK_VIMEO = "https://vimeo.com/examplechannel"
    val LINK_YOUTUBE = "https://www.youtube.com/channel/example-channel"
    val LINK_INSTAGRAM = "https://www.instagram.com/example_account/"
    val LINK_POLICY = "http://app.example/policy"
//    default
    val DEFAULT_CATE_ICON ="http://img.news.example/system/icon/ic_cate_photography.png"

    val NUMBER_OF_ADS = 5
    val MAX_TAB = 5

    /**
     * A LinkedHashMap, so iterating over it returns keys in the order they were first put.
     */
    val listDataMap: MutableMap<String, List<News>>
    val listNativeAds: MutableList<UnifiedNativeAd>

//    item setting
    var smallItemHeight = 0
    var smallItemWidth = 0
    var horizontalItemHeight = 0
    var horizontalItemWidth = 0
    var screenWidth = 0

    init {
        listDataMap = LinkedHashMap<String, List<News>>()
        listNativeAds = mutableListOf<UnifiedNativeAd>()
    }
}
