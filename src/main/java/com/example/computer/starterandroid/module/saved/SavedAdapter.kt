/*
 * Shows saved news items in a RecyclerView and forwards taps to a listener. Each bound row fills
 * its optional views from its News object and gets one click listener that dispatches by view id:
 * the item body opens the news along with the whole backing list, and the remove button asks to
 * remove that item. Callers change listResult directly and then notify the adapter themselves.
 */
package com.example.computer.starterandroid.module.saved

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.example.computer.starterandroid.R
import com.example.computer.starterandroid.model.News
import com.example.computer.starterandroid.utils.loadImage
import kotlinx.android.synthetic.main.item_saved.view.*

class SavedAdapter(val listResult: MutableList<News>, var listener: SavedAdapterNewsSelectListener? = null) : RecyclerView.Adapter<SavedAdapter.ListViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_saved, parent, false)
        return ListViewHolder(view)
    }

    override fun getItemCount() = listResult.size

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        holder.setData(listResult[position])
    }

    inner class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(news: News) {
            // Each view is reached with a safe call, so a row lacking one simply skips that field.
            itemView.ivThumbnailSearchResult?.let {
                it.loadImage(news.cover.toString())
            }
            itemView.tvTitleSearchResult?.let {
                it.text = news.title
            }
            itemView.tvCategorySearchResult?.let {
                it.text = news.readableCategory
            }
            itemView.tvTimePublishSearchResult?.let {
                it.text = news.readableDate
            }

            // One listener serves both views; a click from any other id does nothing, and with no
            // listener set nothing happens.
            val clickListenerOpen = View.OnClickListener {
                when (it?.id) {
                    R.id.clItem -> listener?.onNewsSelect(news, listResult)
                    R.id.btRemove -> listener?.onRemoveNews(news)
                }
            }

            itemView.btRemove?.setOnClickListener(clickListenerOpen)

            itemView.clItem?.setOnClickListener(clickListenerOpen)
        }

    }

    interface SavedAdapterNewsSelectListener {
        fun onRemoveNews(news: News)
        fun onNewsSelect(news: News, list: List<News>)
    }
}
