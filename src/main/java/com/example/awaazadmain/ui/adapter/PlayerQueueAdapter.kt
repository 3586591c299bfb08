/*
 * Displays a playback queue as a RecyclerView list, showing each QueueItem's title, artist, cover
 * art and playing state. Callers hand it new lists through ListAdapter's submitList, and the Diff
 * callback decides which rows changed. Each bound row loads its cover through Coil. Taps on the
 * row or on its play button call onPlayClick with the item's own index field.
 */
package com.example.awaazadmain.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.size.Precision
import com.example.awaazadmain.R
import com.example.awaazadmain.databinding.ItemPlayerQueueBinding

class PlayerQueueAdapter(
    private val onPlayClick: (Int) -> Unit
) : ListAdapter<PlayerQueueAdapter.QueueItem, PlayerQueueAdapter.QueueViewHolder>(Diff()) {

    data class QueueItem(
        val index: Int,
        val title: String,
        val artist: String,
        val artwork: String,
        val isPlaying: Boolean
    )

    class Diff : DiffUtil.ItemCallback<QueueItem>() {
        /**
         * Rows count as the same item only when both index and title match. If an item's index
         * shifts, the row is removed and inserted instead of moved. A change in isPlaying alone
         * counts as a content change, so the row is rebound in place.
         */
        override fun areItemsTheSame(oldItem: QueueItem, newItem: QueueItem) = oldItem.index == newItem.index && oldItem.title == newItem.title
        override fun areContentsTheSame(oldItem: QueueItem, newItem: QueueItem) = oldItem == newItem
    }

    inner class QueueViewHolder(private val binding: ItemPlayerQueueBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: QueueItem) {
            binding.tvQueueTitle.text = item.title
            binding.tvQueueAuthor.text = item.artist

            binding.ivQueueCover.let { imageView ->
                val context = imageView.context
                // Decodes a 200-pixel, inexact image that may use RGB565, so it loads a smaller
                // bitmap than full resolution. ic_book shows while loading and logo shows if
                // loading fails.
                val request = ImageRequest.Builder(context)
                    .data(item.artwork)
                    .target(imageView)
                    .crossfade(false)
                    .size(200)
                    .allowRgb565(true)
                    .precision(Precision.INEXACT)
                    .placeholder(R.drawable.ic_book)
                    .error(R.drawable.logo)
                    .diskCachePolicy(CachePolicy.ENABLED)
                    .memoryCachePolicy(CachePolicy.ENABLED)
                    .build()
                Coil.imageLoader(context).enqueue(request)
            }

            if (item.isPlaying) {
                // Hide play icon fully when playing
                binding.btnQueuePlay.setImageResource(R.drawable.ic_play)
                // With alpha 0 the button stays laid out and clickable, so tapping it still
                // triggers onPlayClick.
                binding.btnQueuePlay.alpha = 0f
                binding.tvQueuePlaying.visibility = android.view.View.VISIBLE
                binding.tvQueuePlaying.setTextColor(binding.root.context.getColor(R.color.electric_teal))
            } else {
                binding.btnQueuePlay.setImageResource(R.drawable.ic_play)
                binding.btnQueuePlay.alpha = 0.95f
                binding.tvQueuePlaying.visibility = android.view.View.GONE
            }

            // The callback gets QueueItem.index, not the adapter position, so the number follows
            // the item's own queue index.
            binding.root.setOnClickListener { onPlayClick(item.index) }
            binding.btnQueuePlay.setOnClickListener { onPlayClick(item.index) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QueueViewHolder {
        val binding = ItemPlayerQueueBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return QueueViewHolder(binding)
    }

    override fun onBindViewHolder(holder: QueueViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}
