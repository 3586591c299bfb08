/*
 * Shows a fixed list of search categories as colored tiles, each with a title and an image. It
 * reports the tapped category's type string to the caller through onCategoryClick. Each holder
 * inflates its views once, and onBindViewHolder refills them for every position.
 */
package com.example.awaazadmain.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.awaazadmain.R
import com.example.awaazadmain.databinding.ItemSearchCategoryBinding

class CategoryAdapter(
    private val categories: List<SearchCategory>,
    private val onCategoryClick: (String) -> Unit
) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

    class CategoryViewHolder(val binding: ItemSearchCategoryBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val binding = ItemSearchCategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CategoryViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = categories[position]
        holder.binding.apply {
            tvCategoryTitle.setText(category.title)
            clCategoryRoot.setBackgroundColor(holder.itemView.context.getColor(category.colorResId))
            
            // Both branches set an image, so a recycled holder never keeps the previous item's
            // picture; categories without an image get the search icon.
            if (category.imageResId != null) {
                ivCategoryImage.setImageResource(category.imageResId)
            } else {
                ivCategoryImage.setImageResource(R.drawable.ic_search)
            }

            root.setOnClickListener {
                onCategoryClick(category.type)
            }
        }
    }

    override fun getItemCount(): Int = categories.size
}
