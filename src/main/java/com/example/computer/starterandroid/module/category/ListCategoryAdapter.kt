/*
 * Shows categories in a RecyclerView. Each row inflates item_category, and CategoryViewHolder.bind
 * sets the row to the fixed itemWidth given at construction, loads the category's bgRes with Glide
 * and sets its name. The adapter reads the list only by position and size, so it shows whatever
 * the passed list holds at the time of binding.
 */
package com.example.computer.starterandroid.module.category

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bumptech.glide.Glide
import com.example.computer.starterandroid.R
import com.example.computer.starterandroid.model.Category
import com.makeramen.roundedimageview.RoundedImageView

class ListCategoryAdapter(
    val listCategory: List<Category>,
    val itemWidth: Int
) :
    RecyclerView.Adapter<ListCategoryAdapter.CategoryViewHolder>() {
    /**
     * attachToRoot is false because RecyclerView adds the row itself. Passing the parent still
     * lets the XML layout params apply.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder =
        CategoryViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_category,
                parent,
                false
            )
        )

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.bind(listCategory[position])
    }

    override fun getItemCount(): Int = listCategory.size

    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(category: Category) {
            // The width is set on every bind, so recycled rows also get itemWidth. The ?. calls
            // skip this if the id or its layout params are absent.
            itemView.findViewById<ConstraintLayout>(R.id.itemViewCategory)?.layoutParams?.width =
                    itemWidth
            Glide.with(itemView.context).load(category.bgRes)
                    .into(itemView.findViewById<RoundedImageView>(R.id.ivCategory))
            itemView.findViewById<TextView>(R.id.tvCategoryName)?.text = category.name
            itemView.findViewById<View>(R.id.vCategory).setOnClickListener {  }
        }

    }
}
