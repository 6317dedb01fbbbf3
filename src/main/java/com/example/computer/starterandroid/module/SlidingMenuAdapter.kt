/*
 * Drives the sliding menu's RecyclerView, which has holders for a header with close and search
 * controls, a saved-posts row and category tiles, all reporting user actions through
 * CategorySelectListener. onCreateViewHolder picks a layout and holder by view type, but
 * getItemViewType returns TYPE_CATEGORY for every position. As a result each entry in listData is
 * built and bound as a category tile and must be a Category for the cast to succeed. Header and
 * saved-post holders wire their listeners once in init, while category tiles set width, text,
 * click handler and icon on every bind.
 */
package com.example.computer.starterandroid.module

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.example.computer.starterandroid.R
import com.example.computer.starterandroid.app.Constant
import com.example.computer.starterandroid.model.Category
import com.example.computer.starterandroid.utils.DeviceUtils
import com.example.computer.starterandroid.utils.LogUtils
import com.example.computer.starterandroid.utils.inflateView
import com.example.computer.starterandroid.utils.loadImage
import com.example.computer.starterandroid.utils.loadImageIcon

class SlidingMenuAdapter (val listData :  List<Any>, var categorySelectListener : CategorySelectListener? = null)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These are view-type ids. Their setters are private, so only code in this class can change
     * them, and onCreateViewHolder compares against their current values.
     */
    companion object {
        var TYPE_HEADER = 1
            private set
        var TYPE_CATEGORY = 2
            private set
        var TYPE_SAVED = 3
            private set
    }

    /**
     * Any view type other than TYPE_HEADER or TYPE_SAVED, including TYPE_CATEGORY, falls through
     * to the category grid tile.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_HEADER) {
            val headerView = inflateView(parent, R.layout.item_sliding_menu_header)
            return HeaderViewHolder(headerView)
        } else if (viewType == TYPE_SAVED) {
            val v = inflateView(parent, R.layout.item_saved_post)
            return SavedViewHolder(v)
        } else {
            val categoryView = inflateView(parent, R.layout.item_slide_category_grid)
            return CategoryViewHolder(categoryView)
        }
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    /**
     * Only category rows get data for each position. Header and saved rows need no binding because
     * their holders set up their listeners in init.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)

        if (viewType == TYPE_CATEGORY) {
            (holder as CategoryViewHolder).bind(listData[position] as Category)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return TYPE_CATEGORY
    }

    inner class CategoryViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(category : Category) {

            // Each tile is set to half of Constant.screenWidth; for example, 1080 gives a width of
            // 540. Integer division drops the remainder for odd widths.
            itemView.findViewById<LinearLayout>(R.id.llSlideCategory)?.layoutParams?.width = Constant.screenWidth/2

            itemView.findViewById<TextView>(R.id.tvCategory)?.text = category.displayName

            itemView.findViewById<LinearLayout>(R.id.llSlideCategory)?.setOnClickListener {
                categorySelectListener?.onCategorySelect(category)
            }

            LogUtils.d("CategoryViewHolder icon = "+category.icon)

            // Icons are chosen in a fixed order. History and Science always get bundled drawables.
            // Other categories whose icon equals Constant.DEFAULT_CATE_ICON get a drawable matched
            // by name, ignoring case, with photography as the fallback; for example, "news" maps
            // to ic_cate_news. Any other icon value is loaded through loadImageIcon.
            val cateName = category.name.toString()
            if (cateName.equals("History", true)) {
                itemView.findViewById<ImageView>(R.id.ivCategory)?.loadImage( R.drawable.ic_cate_history)
            } else
                if (cateName.equals("Science", true)) {
                    itemView.findViewById<ImageView>(R.id.ivCategory)?.loadImage( R.drawable.ic_cate_science)
                } else
                    if (category.icon.toString() == Constant.DEFAULT_CATE_ICON) {
                        if (cateName.equals("Super natural", true)) {
                            itemView.findViewById<ImageView>(R.id.ivCategory)?.loadImage( R.drawable.ic_cate_super_natural)
                        } else if (cateName.equals("News", true)) {
                            itemView.findViewById<ImageView>(R.id.ivCategory)?.loadImage( R.drawable.ic_cate_news)
                        } else if (cateName.equals("Cook", true)) {
                            itemView.findViewById<ImageView>(R.id.ivCategory)?.loadImage(R.drawable.ic_cate_cook)
                        } else if (cateName.equals("Beauty", true)) {
                            itemView.findViewById<ImageView>(R.id.ivCategory)?.loadImage(R.drawable.ic_cate_beauty)
                        } else {
                            itemView.findViewById<ImageView>(R.id.ivCategory)?.loadImage(R.drawable.ic_cate_photography)
                        }
                    } else
                        itemView.findViewById<ImageView>(R.id.ivCategory)?.loadImageIcon(category.icon.toString())
        }
    }

    inner class HeaderViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            // One listener serves both the close button and the search label, telling them apart
            // by view id.
            val clickListener = View.OnClickListener {
                if (it?.id == R.id.btCloseSlidingMenu)
                    categorySelectListener?.closeSlidingMenu()
                else if (it?.id == R.id.tvSearch) {

                    // Focuses the search field before showing the keyboard so typing goes into it.
                    // The cast requires the header's context to be an Activity.
                    itemView.findViewById<EditText>(R.id.etSearchNavigation)?.requestFocus()
                    DeviceUtils.showKeyboard(itemView.context as Activity)
                }
            }

            itemView.findViewById<ImageView>(R.id.btCloseSlidingMenu)?.setOnClickListener(clickListener)
            itemView.findViewById<TextView>(R.id.tvSearch)?.setOnClickListener(clickListener)

            // Every editor action submits the field's current text, whatever actionId or event it
            // carries. Returning true marks the action as consumed.
            itemView.findViewById<EditText>(R.id.etSearchNavigation)?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    val keyword = itemView.findViewById<EditText>(R.id.etSearchNavigation)?.text.toString()

                    categorySelectListener?.onSubmitSearch(keyword)
                    return true
                }
            })
        }

    }

    inner class SavedViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // Tapping the saved-posts label asks the listener to show saved posts. Nothing happens
            // if no listener is set.
            itemView.findViewById<TextView>(R.id.tvSavedPost)?.setOnClickListener {
                categorySelectListener?.showSavedPosts()
            }
        }
    }

    interface CategorySelectListener {
        fun onCategorySelect(category: Category)
        fun closeSlidingMenu()
        fun onSubmitSearch(keyword: String?)

        fun showSavedPosts()
    }
}
