/*
 * Collects top-level helpers: Glide image loading into ImageViews with shared disk caching,
 * placeholder and cross-fade settings, HTML-to-text conversion chosen by platform version,
 * RecyclerView layout setup, date formatting, and ad and share setup. The largest part flattens a
 * nested JSON array of news detail content. getListNewsDetailItemJSON walks it recursively and
 * merges runs of inline text into single text items. getListNewsDetailItem then maps each
 * resulting object to a NewsDetailItem through Gson. initAdsView builds an AdView that only logs
 * load results, and getAdRequest builds a separate request; neither loads an ad.
 */
package com.example.computer.starterandroid.utils

import android.content.Context
import android.graphics.Color
import android.support.v4.widget.CircularProgressDrawable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.Spanned
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.computer.starterandroid.R
import com.example.computer.starterandroid.app.Constant
import com.example.computer.starterandroid.model.Meta
import com.example.computer.starterandroid.model.News
import com.example.computer.starterandroid.model.NewsDetailItem
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.gson.Gson

import fr.tvbarthel.intentshare.IntentShare

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Caches both the source and the transformed image on disk (ALL), shows the app placeholder while
 * loading, scales with FitCenter and cross-fades in. Glide.with(context) ties the request to the
 * view's context.
 */
fun ImageView.loadImage(url: String) {
     LogUtils.d("LoadingImage $url")
    Glide.with(context)
        .load(url)
        .apply(
            RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.img_holder_new)
                .transform(FitCenter())
        )
        .transition(DrawableTransitionOptions.withCrossFade())
        .into(this)

}

/**
 * Same settings as loadImage, but override makes Glide decode at Constant.smallItemWidth by
 * Constant.smallItemHeight instead of the view's measured size.
 */
fun ImageView.loadImageThumbnailSmallItem(url: String) {
    LogUtils.d("LoadingImage $url")
    Glide.with(context)
        .load(url)
        .apply(
            RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(Constant.smallItemWidth, Constant.smallItemHeight)
                .placeholder(R.drawable.img_holder_new)
                .transform(FitCenter())
        )
        .transition(DrawableTransitionOptions.withCrossFade())
        .into(this)

}

/**
 * Same as the small-item loader, but decodes at the horizontal item size from Constant.
 */
fun ImageView.loadImageThumbnailHorizontalItem(url: String) {
    LogUtils.d("LoadingImage $url")
    Glide.with(context)
        .load(url)
        .apply(
            RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(Constant.horizontalItemWidth, Constant.horizontalItemHeight)
                .placeholder(R.drawable.img_holder_new)
                .transform(FitCenter())
        )
        .transition(DrawableTransitionOptions.withCrossFade())
        .into(this)

}

/**
 * Has no placeholder, so the view keeps its old content until the load finishes. CenterInside only
 * scales an image down to fit and never enlarges it.
 */
fun ImageView.loadImageIcon(url: String) {
    LogUtils.d("LoadingImageIcon $url")
    Glide.with(context)
        .load(url)
        .apply(
            RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(CenterInside())
        )
        .transition(DrawableTransitionOptions.withCrossFade())
        .into(this)

}

/**
 * Resource-id overload with FitCenter and cross-fade but no placeholder.
 */
fun ImageView.loadImage(resId: Int) {
    Glide.with(context)
        .load(resId)
        .apply(
            RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(FitCenter())
        )
        .transition(DrawableTransitionOptions.withCrossFade())
        .into(this)

}

/**
 * The spinner is used as the placeholder. start() is needed because the drawable does not animate
 * until it is started. The stroke width and radius are in pixels.
 */
fun ImageView.loadImageWithCircleIndicator(url: String) {
    val circularProgressDrawable = CircularProgressDrawable(context)
    circularProgressDrawable.setStrokeWidth(5f)
    circularProgressDrawable.setCenterRadius(45f)
    circularProgressDrawable.setColorSchemeColors(Color.parseColor("#CCCCCC"))
    circularProgressDrawable.start()
    Glide.with(context)
        .load(url)
        .apply(
            RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(circularProgressDrawable)
                .transform(FitCenter())
        )
        .transition(DrawableTransitionOptions.withCrossFade())
        .into(this)

}

/**
 * Loads only when ratio is non-null; otherwise nothing is requested and the view keeps what it
 * shows. The target height is screen width divided by ratio, so ratio is width over height: a
 * screen width of 1080 and a ratio of 1.5 gives 1080 by 720.
 */
fun ImageView.loadImageWithBlueCircleIndicator(url: String, ratio: Float?) {
    if(ratio != null) {
        Glide.with(context)
            .load(url)
            .apply(
                RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.img_holder_new)
                    .override(Constant.screenWidth, (Constant.screenWidth / ratio).toInt())
                    .transform(FitCenter())
            )
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(this)
    }
}

/**
 * getDimension already returns pixels for the resource, so the size is applied in px units and not
 * scaled again as sp. Because it takes an Int, it does not clash with the member that takes a
 * Float.
 */
fun TextView.setTextSize(dimen: Int) {
    this.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(dimen))
}

/**
 * From API 24 (N) the overload with flags is used in legacy mode; older releases only have the
 * one-argument form.
 */
fun TextView.setTextFromHtml(htmlSoure: String) {
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
        text = Html.fromHtml(htmlSoure, Html.FROM_HTML_MODE_LEGACY)
    } else {
        text = Html.fromHtml(htmlSoure)
    }
}

/**
 * Same version branching as setTextFromHtml, but the Spanned is returned for the caller to place.
 */
fun getHtmlSpan(htmlSoure: String): Spanned {
    var result: Spanned
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
        result = Html.fromHtml(htmlSoure, Html.FROM_HTML_MODE_LEGACY)
    } else {
        result = Html.fromHtml(htmlSoure)
    }
    return result
}

/**
 * Vertical list with the default orientation.
 */
fun RecyclerView.setLayoutManagerVertical(){
    layoutManager = LinearLayoutManager(context)
}

/**
 * Horizontal list in normal, not reversed, order.
 */
fun RecyclerView.setLayoutManagerHorizontal(){
    layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
}

/**
 * Treats the receiver as epoch milliseconds and formats it in the default time zone with a full
 * English month name, a two-digit day and a four-digit year. A new formatter is made per call
 * because SimpleDateFormat is not thread-safe.
 */
fun Long.toReadbleDate() : String {
    val fmt = SimpleDateFormat("MMMM dd, yyyy", Locale.US)
    return fmt.format(Date(this))
}

/**
 * Only the first character is checked, so leading whitespace gives false, and so does an empty
 * string.
 */
fun isJSONArray(data: String): Boolean = data.startsWith("[")

/**
 * Returns true as soon as any element's string form starts with a bracket, meaning the element is
 * itself an array. An empty array gives false, and so does text that is not a JSON array, since
 * the parse exception is swallowed.
 */
fun isJSONArrayContainSubArray(data: String): Boolean {
    try {
        val parseData = JSONArray(data)
        for (i in 0 until parseData.length()) {
            if (isJSONArray(parseData.opt(i).toString())) {
                return true
            }
        }
    } catch (e: JSONException) { }
    return false
}

/**
 * Flattens nested "content" arrays into a single list, merging runs of inline
 * text items into one text item.
 */
fun getListNewsDetailItemJSON(parseData: JSONArray, gson: Gson): MutableList<JSONObject> {
    val listData = mutableListOf<JSONObject>()
    // Each element is either an object, which may carry a content array, or a nested array, which
    // is flattened recursively further down.
    for (i in 0 until parseData.length()) {
        val dataJSONObject = parseData.optJSONObject(i)
        if (dataJSONObject != null) {
            // Only a content that is a JSON array is flattened. A missing key, or a plain string
            // (even one that starts with a bracket), keeps the object unchanged.
            val dataContent = dataJSONObject.opt("content").toString()
            LogUtils.d("DataContent = $dataContent")
            if (dataJSONObject.optJSONArray("content") != null) {
                // If any content element is itself an array, the whole content array is flattened
                // by recursion and no text merging happens at this level.
                if (isJSONArrayContainSubArray(dataContent)) {
                    val subArrayData = dataJSONObject.optJSONArray("content")
                    listData.addAll(getListNewsDetailItemJSON(subArrayData, gson))
                } else {
                    val jsonArrayContent = dataJSONObject.optJSONArray("content")
                    // Holds the htmlCode of consecutive strong, text and italic items, each
                    // followed by a space, until a link, a block or the end of the array flushes
                    // it.
                    var currentHtmlText = ""
                    for (i in 0 until jsonArrayContent.length()) {
                        val jsonObject = jsonArrayContent.optJSONObject(i)
                        val type = jsonObject.optString("type")
                        // Pending inline text is emitted before a link or a block so the output
                        // keeps the source order.
                        if (type != NewsDetailItem.TYPE_STRONG
                            && type != NewsDetailItem.TYPE_TEXT
                            && type != NewsDetailItem.TYPE_TEXT_ITALIC
                            && currentHtmlText.isNotEmpty()
                        ) {
                            val newsDetailItemComplex = NewsDetailItem()
                            newsDetailItemComplex.type = NewsDetailItem.TYPE_TEXT
                            newsDetailItemComplex.content = currentHtmlText
                            newsDetailItemComplex.html = currentHtmlText
                            listData.add(JSONObject(gson.toJson(newsDetailItemComplex)))
                            currentHtmlText = ""
                        }
                        // Inline types and links take this branch; any other type is treated as a
                        // block.
                        if ((type == NewsDetailItem.TYPE_STRONG)
                            || (type == NewsDetailItem.TYPE_TEXT)
                            || (type == NewsDetailItem.TYPE_TEXT_ITALIC)
                            || (type == NewsDetailItem.TYPE_TEXT_LINK)
                        ){
                            if(type == NewsDetailItem.TYPE_TEXT_LINK) {
                                // A link whose content is an array is not merged; its pieces are
                                // flattened and emitted as separate items.
                                if(jsonObject.optJSONArray("content") != null){
                                    val subArrayContent = jsonObject.optJSONArray("content")
                                    listData.addAll(getListNewsDetailItemJSON(subArrayContent, gson))
                                } else {
                                    // A link is skipped only when it is the last item and directly
                                    // follows a plain text, italic or strong object, since the
                                    // inline run before it already absorbed it. In every other
                                    // position it is kept as its own item.
                                    if((i == jsonArrayContent.length() - 1)
                                        && (i-1 >= 0)
                                        && !isJSONArray(jsonArrayContent.opt(i-1).toString())
                                        && jsonArrayContent.optJSONObject(i-1) != null
                                        && (jsonArrayContent.optJSONObject(i-1).opt("type").toString() == NewsDetailItem.TYPE_TEXT
                                            || jsonArrayContent.optJSONObject(i-1).opt("type").toString() == NewsDetailItem.TYPE_TEXT_ITALIC
                                            || jsonArrayContent.optJSONObject(i-1).opt("type").toString() == NewsDetailItem.TYPE_STRONG
                                        )
                                    ) {
                                        //Texts, ignore becuase already handled before the link
                                    } else {
                                        //Links
                                        listData.add(jsonObject)
                                    }
                                }
                            } else {
                                // An inline item is parsed through Gson only to read its htmlCode,
                                // which is appended to the pending run.
                                val itemData = gson.fromJson(jsonObject.toString(), NewsDetailItem::class.java)
                                currentHtmlText += itemData.htmlCode + " "
                                LogUtils.d("getListAllItem i = $i ; type = ${itemData.type} ; complex = $currentHtmlText")
                                // The last item ends the array, so the pending run is emitted as
                                // one text item.
                                if(i == jsonArrayContent.length() - 1){
                                    //Finish all
                                    val newsDetailItemComplex = NewsDetailItem()
                                    newsDetailItemComplex.type = NewsDetailItem.TYPE_TEXT
                                    newsDetailItemComplex.content = currentHtmlText
                                    newsDetailItemComplex.html = currentHtmlText
                                    listData?.add(JSONObject(gson.toJson(newsDetailItemComplex)))
                                } else if(i == jsonArrayContent.length() - 2){
                                    //Merge with a trailing link
                                    if(!isJSONArray(jsonArrayContent.opt(i+1).toString())
                                        && jsonArrayContent.optJSONObject(i + 1) != null
                                        && jsonArrayContent.optJSONObject(i + 1).optJSONArray("content") == null
                                        && jsonArrayContent.optJSONObject(i + 1).optString("type") != null
                                        && jsonArrayContent.optJSONObject(i + 1).optString("type") == "link" ) {
                                        // Example: content [text "A", strong "B", link L]. At i=0
                                        // the run is "A ". At i=1, the second-to-last item, the
                                        // next item is a plain link, so one text item "A B " plus
                                        // L's htmlCode is emitted. At i=2 the link follows a
                                        // strong item, so it is skipped. If the next item is not
                                        // such a link, the run stays pending for the next step.
                                        val linkItemData = gson.fromJson(jsonArrayContent.optJSONObject(i+1).toString(), NewsDetailItem::class.java)
                                        val newsDetailItemComplex = NewsDetailItem()
                                        newsDetailItemComplex.type = NewsDetailItem.TYPE_TEXT
                                        newsDetailItemComplex.content = currentHtmlText + linkItemData.htmlCode
                                        newsDetailItemComplex.html = currentHtmlText + linkItemData.htmlCode
                                        listData?.add(JSONObject(gson.toJson(newsDetailItemComplex)))
                                        currentHtmlText = ""
                                    }
                                }
                            }
                        } else {
                            //Add this as a block, after the pending text emitted above
                            listData?.add(jsonObject)
                        }
                    }
                }
            } else {
                // An object with no content array, including one whose content is a string, is
                // kept unchanged.
                listData.add(dataJSONObject)
            }
        } else {
            // An element that is neither an object nor an array, such as a bare string or number,
            // is dropped.
            val dataJSONArray = parseData.optJSONArray(i)
            if (dataJSONArray != null) {
                listData.addAll(getListNewsDetailItemJSON(dataJSONArray, gson))
            }
        }
    }
    return listData
}

/**
 * Runs the flattening, then rebuilds each JSONObject as a NewsDetailItem through its string form,
 * keeping the flattened order.
 */
fun getListNewsDetailItem(parseData: JSONArray, gson: Gson): MutableList<NewsDetailItem> {
    val listJSONItem = getListNewsDetailItemJSON(parseData, gson)
    val listData = mutableListOf<NewsDetailItem>()
    for (i in 0 until listJSONItem.size) {
        val data = gson.fromJson(listJSONItem[i].toString(), NewsDetailItem::class.java)
        listData.add(data)
    }
    return listData
}

/**
 * Builds an ad request that registers the listed hashed device IDs as test devices, so those
 * devices receive test ads.
 */
fun getAdRequest(): AdRequest {
    return AdRequest.Builder()
        .addTestDevice("2339AF4BA21E5CA2612E160845A2C758")
        .addTestDevice("AA76BCB17065725CC921FF3121F354FB")
        .addTestDevice("2339AF4BA21E5CA2612E160845A2C758")
        .addTestDevice("24FD0777473912ACF69EFC95CACE40D0")
        .addTestDevice("B77FC12174785BF066C8FC0EE26CB2BB")
        .build()
}

/**
 * Only logs load success or the failure code. The super calls keep the base listener behavior.
 */
private fun getAdListener(): AdListener {
    return object : AdListener() {
        override fun onAdLoaded() {
            super.onAdLoaded()
            LogUtils.d("onAdLoaded")
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            super.onAdFailedToLoad(errorCode)
            LogUtils.d("onAdFailedToLoad $errorCode")
        }
    }
}

/**
 * The ad unit id comes from a string resource and the listener only logs. No ad size is set and no
 * request is loaded here.
 */
fun initAdsView(context: Context): AdView {
    val adview = AdView(context)
    adview.adUnitId = context.getString(R.string.banner_ads_id)
    adview.adListener = getAdListener()
    return adview
}

/**
 * Sends the share URL as plain text through a chooser. For the package named in the extra
 * provider, the text is overridden with the same URL and the subject is set empty.
 */
fun shareNews(context: Context, news: News) {
    val msg = news.urlShare.toString()
    LogUtils.d("Sharing: $msg")
    IntentShare.with(context)
        .chooserTitle(context.getString(R.string.share_select_app))
        .text(msg)
        .addExtraProvider(
            IntentShare.ExtraProvider("com.google.android.gm")
                .overrideText(msg)
                .overrideSubject("")
        )
        .deliver()
}

/**
 * attachToRoot is false, so the view gets layout params from the parent but is not added to it.
 */
fun inflateView(parent: ViewGroup, resId: Int) = LayoutInflater.from(parent.context).inflate(resId, parent, false)

/**
 * Both fields are marked as text. The content holds an anchor with empty text, while the html
 * shows the link itself as the anchor text: link "x" gives a bold label followed by an anchor
 * reading x.
 */
fun generateSource(link: String): NewsDetailItem{
    val newsDetailItemComplex = NewsDetailItem()
    newsDetailItemComplex.type = NewsDetailItem.TYPE_TEXT
    newsDetailItemComplex.content = "<b>Source: </b><a href=\"$link\"></a>"
    newsDetailItemComplex.html = "<b>Source: </b><a href=\"$link\">$link</a>"
    return newsDetailItemComplex
}

/**
 * Builds a Meta that reports status 200 with the message "success".
 */
fun createSuccessMeta(): Meta {
    val meta = Meta()
    meta.status = 200
    meta.message = "success"
    return meta
}

/**
 * Logs the milliseconds elapsed since startTime. The result is only meaningful if startTime was
 * read from System.currentTimeMillis.
 */
fun logTimeDiff(className: String, startTime: Long) {
    LogUtils.d("TimeDiff: $className: ${System.currentTimeMillis() - startTime}")
}
