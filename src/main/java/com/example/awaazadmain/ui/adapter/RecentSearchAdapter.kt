/*
 * Shows recent search strings in a list and reports the tapped one through onClick. Items are
 * plain strings, and DiffUtil treats two entries as the same item only when the strings are equal.
 * As a result, a changed query shows up as one row removed and another inserted.
 */
package com.example.awaazadmain.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.example.awaazadmain.R

/** Recent search queries; tapping a row hands its query to onClick. */
class RecentSearchAdapter(
    private val onClick: (String) -> Unit
) : ListAdapter<String, RecentSearchAdapter.RecentSearchViewHolder>(DiffCallback()) {

    class RecentSearchViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvQuery: TextView = view.findViewById(R.id.tvQueryLabel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentSearchViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recent_search, parent, false)
        return RecentSearchViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecentSearchViewHolder, position: Int) {
        val query = getItem(position)
        holder.tvQuery.text = query
        // The listener is set again on every bind so a recycled row reports the query it now
        // shows.
        holder.itemView.setOnClickListener { onClick(query) }
    }

    class DiffCallback : DiffUtil.ItemCallback<String>() {
        override fun areItemsTheSame(oldItem: String, newItem: String) = oldItem == newItem
        override fun areContentsTheSame(oldItem: String, newItem: String) = oldItem == newItem
    }
}
