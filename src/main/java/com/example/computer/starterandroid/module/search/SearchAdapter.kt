/*
 * Shows a fixed list of News as rows built from item_search_result. RecyclerView asks for the
 * count, creates a holder per inflated row, and binds each position by passing that item to the
 * holder's setData.
 */
package com.example.computer.starterandroid.module.search

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.example.computer.starterandroid.R
import com.example.computer.starterandroid.model.News
import com.example.computer.starterandroid.utils.loadImage
import kotlinx.android.synthetic.main.item_search_result.view.*

class SearchAdapter(val listResult: List<News>) : RecyclerView.Adapter<SearchAdapter.SearchViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_result, parent, false)
        return SearchViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listResult.size
    }

    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {
        holder.setData(listResult[position])
    }

    inner class SearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Fills thumbnail, title, category and date from one News item, replacing any values left
         * by a recycled row.
         */
        fun setData(news: News) {
            itemView?.ivThumbnailSearchResult?.loadImage(news.cover.toString())
            itemView?.tvTitleSearchResult?.text = news.title
            itemView?.tvCategorySearchResult?.text = news.readableCategory
            itemView?.tvTimePublishSearchResult?.text = news.readableDate
        }
    }
}
