/*
 * Shows a list of News items as rows inflated from item_search_result, each filled with a
 * thumbnail, title, category and date. The adapter reads listResult by reference on every call, so
 * it keeps no copy of the list. Row clicks go to the optional listener, which is chosen by which
 * view was tapped.
 */
package com.example.computer.starterandroid.module.listnews

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.example.computer.starterandroid.R
import com.example.computer.starterandroid.model.News
import com.example.computer.starterandroid.utils.loadImage

class SimpleListNewsAdapter(val listResult: MutableList<News>, var listener: SimpleListNewsSelectListener? = null) :
        RecyclerView.Adapter<SimpleListNewsAdapter.ListViewHolder>() {
    interface SimpleListNewsSelectListener {
        fun onNewsSelect(news: News, list: List<News>)
        fun onCategorySelect(news: News)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_search_result, parent, false)
        return ListViewHolder(view)
    }

    override fun getItemCount(): Int = listResult.size

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        holder.setData(listResult[position])
    }

    inner class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(news: News) {
            itemView?.findViewById<ImageView>(R.id.ivThumbnailSearchResult)?.loadImage(news.cover.toString())
            itemView?.findViewById<TextView>(R.id.tvTitleSearchResult)?.text = news.title
            itemView?.findViewById<TextView>(R.id.tvCategorySearchResult)?.text = news.readableCategory
            itemView?.findViewById<TextView>(R.id.tvTimePublishSearchResult)?.text = news.readableDate

            // Category label selects the category, anywhere else opens the news
            val clickListener = View.OnClickListener {
                // The same listener object serves the row and the category label, so the id of the
                // clicked view decides which callback runs.
                when (it?.id) {
                    R.id.tvCategorySearchResult -> {
                        listener?.onCategorySelect(news)
                    }
                    else -> {
                        // The whole backing list is passed along with the chosen item, so the
                        // receiver sees the same list the adapter shows.
                        listener?.onNewsSelect(news, listResult)
                    }
                }
            }

            // Both listeners are reset on every bind, because holders are recycled and the lambda
            // must capture the news now bound rather than a previous one.
            itemView?.findViewById<TextView>(R.id.tvCategorySearchResult)?.setOnClickListener(clickListener)
            itemView?.setOnClickListener(clickListener)
        }

    }
}
