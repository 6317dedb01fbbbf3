/*
 * Shows each category's display name in a RecyclerView list and reports taps back through
 * CategorySelectListener. onCreateViewHolder inflates one row layout, and onBindViewHolder hands
 * the category at that position to the holder. The holder then sets the row's text and a click
 * handler.
 */
package com.example.computer.starterandroid.module

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.example.computer.starterandroid.R
import com.example.computer.starterandroid.model.Category

class ListCategorySlideMenuAdapter(val listCategory : List<Category>, var categorySelectListener : CategorySelectListener? = null)
    : RecyclerView.Adapter<ListCategorySlideMenuAdapter.CategoryViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
          val v = LayoutInflater.from(parent.context).inflate(R.layout.item_category_slide_menu, parent, false)
          return CategoryViewHolder(v)
    }

    override fun getItemCount(): Int {
        return listCategory.size
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.bind(listCategory[position])
    }

    /**
     * Declared inner so the click lambda can read the adapter's categorySelectListener when the
     * tap happens. A listener assigned after binding is still used, and a null listener makes taps
     * do nothing.
     */
    inner class CategoryViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(category : Category) {
            itemView.findViewById<TextView>(R.id.tvCategoryName)?.text = category.displayName

            itemView.findViewById<LinearLayout>(R.id.llItemView)?.setOnClickListener {
                categorySelectListener?.onCategorySelect(category)
            }
        }
    }

    interface CategorySelectListener {
        fun onCategorySelect(category: Category)
    }

}
