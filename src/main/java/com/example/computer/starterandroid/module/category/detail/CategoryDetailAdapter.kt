/*
 * Shows a mutable list of News items in a RecyclerView, inflating one of two item layouts
 * according to the view type given for each position, with each holder subclass filling its own
 * views in bind. Taps on regular post rows go to an optional listener along with the whole backing
 * list.
 */
package com.example.computer.starterandroid.module.category.detail

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.example.computer.starterandroid.R
import com.example.computer.starterandroid.model.News
import com.example.computer.starterandroid.utils.loadImage

class CategoryDetailAdapter(val listNews: MutableList<News>, var listNewsListener:ListNewsListener?=null) :
    RecyclerView.Adapter<CategoryDetailAdapter.CategoryDetailViewHolder>() {



    override fun getItemCount(): Int {
        return listNews.size
    }

    override fun onBindViewHolder(holder: CategoryDetailViewHolder, position: Int) {
        holder.bind(listNews[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryDetailViewHolder {
        // Only TYPE_FIRST picks the first-post layout; any other value, TYPE_NORMAL included, gets
        // the regular post layout.
        return if (viewType == TYPE_FIRST) {
            CategoryDetailFirstPostViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_first_post_of_category_feed,
                    parent,
                    false
                )
            )
        } else {
            CategoryDetailPostViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_post_of_category,
                    parent,
                    false
                )
            )
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) TYPE_NORMAL else TYPE_NORMAL
    }

    /**
     * Lets onBindViewHolder call bind without knowing which layout the holder inflated.
     */
    abstract class CategoryDetailViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){
        abstract fun bind(news: News)
    }

    inner class CategoryDetailFirstPostViewHolder(itemView:View):CategoryDetailViewHolder(itemView){
        override fun bind(news: News) {
            // Each lookup uses ?. so a layout lacking one of these ids skips that view rather than
            // throwing.
            itemView.findViewById<ImageView>(R.id.ivThumbnailFirstPostOfCategory)?.loadImage(news.cover.toString())
            itemView.findViewById<TextView>(R.id.tvTitleFirstPostOfCategoryFeed)?.text = news.title
            // For example, category Sport gives "SPORT NEWS" and a null category gives "NULL
            // NEWS"; the label is hidden again below.
            itemView.findViewById<TextView>(R.id.tvCategoryNameFirstPostOfCategory)?.text =
                "${news.category?.name} news".toUpperCase()
            itemView.findViewById<TextView>(R.id.tvCategory2)?.text = news.readableCategory
            itemView.findViewById<TextView>(R.id.tvTimePublishFirstPost)?.text = news.readableDate
            // With these three hidden, the row shows only the thumbnail, title, readable category
            // and date.
            itemView.findViewById<TextView>(R.id.tvSeeAll)?.visibility = View.GONE
            itemView.findViewById<View>(R.id.vSeperate)?.visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tvCategoryNameFirstPostOfCategory)?.visibility = View.GONE
        }
    }

    inner class CategoryDetailPostViewHolder(itemView:View):CategoryDetailViewHolder(itemView){
        override fun bind(news: News) {
            itemView.findViewById<ImageView>(R.id.ivThumbnailPostOfCategory)?.loadImage(news.cover.toString())
            itemView.findViewById<TextView>(R.id.tvTitlePostOfCategory)?.text = news.title
            // The listener is read at click time, so one set after binding still gets the tap;
            // with none set, nothing happens.
            itemView.setOnClickListener {
                listNewsListener?.showNewsDetail(news,listNews)
            }
            itemView.findViewById<TextView>(R.id.tvTimePublishPost)?.text = news.readableDate
        }
    }

    /**
     * Receives the tapped item and the full list it came from.
     */
    interface ListNewsListener {
        fun showNewsDetail(news: News, listRawData: List<News>)
    }

    companion object {
        val TYPE_FIRST = 1
        val TYPE_NORMAL = 2
    }
}
