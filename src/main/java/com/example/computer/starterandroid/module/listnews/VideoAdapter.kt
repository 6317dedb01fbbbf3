/*
 * Shows News items as full-width video cards from item_video, sized to a 16:9 box from the screen
 * width. Tapping a card sends the news and the whole backing list to
 * ListNewsAdapter.ListNewsListener. containNews lets callers check whether an item is already
 * present before adding it.
 */
package com.example.computer.starterandroid.module.listnews

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.example.computer.starterandroid.R
import com.example.computer.starterandroid.app.Constant
import com.example.computer.starterandroid.model.News
import com.example.computer.starterandroid.utils.inflateView
import com.example.computer.starterandroid.utils.loadImage

class VideoAdapter(val listData: MutableList<News>, var listNewsListener: ListNewsAdapter.ListNewsListener? = null) : RecyclerView.Adapter<VideoAdapter.VideoViewHolder>() {

    override fun onBindViewHolder(holder: VideoAdapter.VideoViewHolder, position: Int) {
        holder.bind(listData[position])
    }

    override fun getItemCount(): Int = listData.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val view = inflateView(parent, R.layout.item_video)
        return VideoViewHolder(view)
    }

    inner class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(news: News) {
            // Width and height are set on every bind. With a screenWidth of 1080, the height is
            // 1080 * 9 / 16 = 607, because integer division drops the .5.
            itemView.findViewById<RelativeLayout>(R.id.rlBigPost)?.layoutParams?.width = Constant.screenWidth
            itemView.findViewById<RelativeLayout>(R.id.rlBigPost)?.layoutParams?.height = Constant.screenWidth * 9 / 16
            itemView.findViewById<ImageView>(R.id.ivThumbnailBigPost)?.loadImage(news.cover.toString())
            itemView.findViewById<TextView>(R.id.tvTitleBigPost)?.text = news.title
            // Only the rlBigPost card is clickable, not the whole itemView.
            itemView.findViewById<RelativeLayout>(R.id.rlBigPost)?.setOnClickListener {
                listNewsListener?.showNewsDetail(news, listData)
            }
        }
    }

    /**
     * Matches by id, not by object equality, scanning the full list. It returns true on one or
     * more matches and false on an empty list.
     */
    fun containNews(news: News): Boolean {
        val listNewsEqual = listData.filter { it.id == news.id }
        return !listNewsEqual.isEmpty()
    }
}
