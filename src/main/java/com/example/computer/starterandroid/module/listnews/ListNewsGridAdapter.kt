/*
 * Shows one mixed list in a RecyclerView, where each entry's runtime type picks how it is drawn.
 * News objects become grid cells, a string equal to VALUE_SEARCH_VIEW becomes the search bar, any
 * other string becomes a header, and anything else is treated as a list of News shown as a paged
 * carousel. getItemViewType decides the type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills only grid cells and the carousel. Taps on a cell's option button go to
 * the optional NewsOptionListener.
 */
package com.example.computer.starterandroid.module.listnews

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.support.v4.view.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.example.computer.starterandroid.R
import com.example.computer.starterandroid.app.Constant
import com.example.computer.starterandroid.base.BaseActivity
import com.example.computer.starterandroid.custom.CarouselEffectTransformer
import com.example.computer.starterandroid.model.News
import com.example.computer.starterandroid.module.topnews.TopNewsPagerAdapter
import com.makeramen.roundedimageview.RoundedImageView

/**
 * itemWidth is written as the pixel width of every news cell, and rounedCorner is the radius given
 * to Glide's RoundedCorners. If newsOptionListener is null, option taps do nothing.
 */
class ListNewsGridAdapter(val listNews: List<Any>, val itemWidth: Int, var newsOptionListener: NewsOptionListener? = null, var rounedCorner: Int = 10) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The four view-type ints only need to differ from each other. Any string other than
     * VALUE_SEARCH_VIEW yields a header, so VALUE_HEADER is just one string that does so.
     */
    companion object {
        val TYPE_TOP = 1
        val TYPE_NORMAL = 2
        val TYPE_HEADER = 3
        val TYPE_SEARCH_BAR = 4

        val VALUE_SEARCH_VIEW = "VALUE_SEARCH_VIEW"
        val VALUE_HEADER = "VALUE_HEADER"
    }

    /**
     * For example, ["VALUE_SEARCH_VIEW", topList, "VALUE_HEADER", news] maps to types 4, 1, 3, 2.
     */
    override fun getItemViewType(position: Int): Int {
        val data = listNews[position]
        // Strings mark the search bar or a header; any other non-News item is the top-news list
        return when {
            data is News -> TYPE_NORMAL
            data is String -> when {
                data == VALUE_SEARCH_VIEW -> TYPE_SEARCH_BAR
                else -> TYPE_HEADER
            }
            else -> TYPE_TOP
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        // The else branch handles TYPE_SEARCH_BAR and also any type not matched above.
        when {
            viewType == TYPE_NORMAL -> {
                val newsView = LayoutInflater.from(parent.context).inflate(R.layout.item_post_grid, parent, false)
                holder = NewsViewHolder(newsView)
            }
            viewType == TYPE_TOP -> {
                val topNewsView = LayoutInflater.from(parent.context).inflate(R.layout.item_top_post, parent, false)
                holder = TopNewsViewHolder(topNewsView)
            }
            viewType == TYPE_HEADER -> {
                val headerView = LayoutInflater.from(parent.context).inflate(R.layout.item_header, parent, false)
                holder = HeaderViewHolder(headerView)
            }
            else -> {
                val searchView = LayoutInflater.from(parent.context).inflate(R.layout.item_search_bar, parent, false)
                holder = SearchBarViewHolder(searchView)
            }
        }
        return holder
    }

    override fun getItemCount(): Int = listNews.size

    /**
     * Header and search-bar rows carry no data to bind. The cast for TYPE_TOP relies on every
     * entry that is neither News nor String being a List of News.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val type = getItemViewType(position)
        if(type == TYPE_NORMAL){
            (holder as NewsViewHolder).bind(listNews[position] as News, position)
        }else if(type == TYPE_TOP){
            (holder as TopNewsViewHolder).bind(listNews[position] as List<News>)
        }
    }

    inner class SearchBarViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView)

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    inner class TopNewsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(listNews: List<News>) {
            val context = itemView.context
            // The item's context must be a BaseActivity, since its fragment manager hosts the
            // carousel pages.
            val adapter = TopNewsPagerAdapter((context as BaseActivity).supportFragmentManager, listNews)
            itemView.findViewById<ViewPager>(R.id.vpTopPosts)?.adapter = adapter
            itemView.findViewById<ViewPager>(R.id.vpTopPosts)?.setPageTransformer(false, CarouselEffectTransformer(context))
            // Starts the carousel on its middle page so pages exist on both sides; for example, a
            // count of 5 gives 5 / 2 = 2, the third page.
            itemView.findViewById<ViewPager>(R.id.vpTopPosts)?.currentItem = adapter.count / 2
        }
    }

    inner class NewsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(news: News, position: Int) {
            itemView.findViewById<RelativeLayout>(R.id.clParent)?.layoutParams?.width = itemWidth
            // Padding follows the adapter position, header rows included. Even positions get 5sdp
            // on the left and 10sdp on the right, and odd positions get the mirror image, so
            // paired cells keep the wider gap on their outer edges.
            if (position % 2 == 0) {
                itemView.setPadding(Constant._1sdp * 5, 0, Constant._1sdp * 10, 0)
            } else {
                itemView.setPadding(Constant._1sdp * 10, 0, Constant._1sdp * 5, 0)
            }
            // The cover is cached on disk in every form. The placeholder shows while loading, and
            // the image is center-cropped before its corners are rounded.
            Glide.with(itemView.context).load(news.cover).apply(RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.img_holder_new)
                    .transforms(CenterCrop(), RoundedCorners(rounedCorner))
            ).into(itemView.findViewById<RoundedImageView>(R.id.ivThumbnailSearchResult))
            // Shows an empty tag when either the category or its display name is null.
            itemView.findViewById<TextView>(R.id.tvTag)?.text = news.category?.displayName ?: ""
            itemView.findViewById<TextView>(R.id.tvTitleSearchResult)?.text = news.title
            // The listener is read at tap time, so one set after binding still receives the tap.
            itemView.findViewById<ImageView>(R.id.btOption)?.setOnClickListener {
                newsOptionListener?.showOptions(news)
            }
        }
    }

    /**
     * Within this adapter, only showOptions is called, from the option button.
     */
    interface NewsOptionListener {
        fun showOptions(news: News)
        fun showDetail(news: News)
    }
}
