/*
 * Renders audio cards in a RecyclerView from a list that mixes AudioContent and LibraryItemUiState
 * items, which is why the list is typed Any. LibraryItemUiState items are turned into AudioContent
 * for the card fields, and their own progress drives the bar. Plain AudioContent items get a
 * placeholder progress taken from their id. DiffCallback matches items by id and emits the new
 * progress as a payload when progress is the only change, so the payload bind path updates just
 * the bar. The search term lives in the adapter and is applied to titles during full binds.
 */
package com.example.awaazadmain.ui.adapter

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import coil.imageLoader
import coil.load
import coil.memory.MemoryCache

import com.example.awaazadmain.R
import com.example.awaazadmain.data.model.AudioContent
import com.example.awaazadmain.ui.state.LibraryItemUiState
import com.example.awaazadmain.utils.HapticUtils
import com.facebook.shimmer.ShimmerFrameLayout

import java.util.Locale

/**
 * All listeners route through these callbacks: tapping the card calls onContentClick, while a long
 * press, btnOptions and btnFavorite all call onLongClick when it is set.
 */
class ContentAdapter(
    private val layoutResId: Int = R.layout.item_audio_card,
    private val onLongClick: ((AudioContent) -> Unit)? = null,
    private val onContentClick: (AudioContent) -> Unit
) : ListAdapter<Any, ContentAdapter.ContentViewHolder>(DiffCallback()) {

    /**
     * Holds null when there is no highlight; blank input is stored as null so bind never sees
     * whitespace-only terms.
     */
    private var searchTerm: String? = null

    fun setSearchTerm(term: String?) {
        // The check compares the raw argument, so passing a blank term while the stored term is
        // already null still falls through and rebinds every row.
        if (this.searchTerm == term) return
        this.searchTerm = if (term.isNullOrBlank()) null else term
        // No payload, so every card gets a full bind and its title highlight follows the new term.
        notifyItemRangeChanged(0, itemCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
        return ContentViewHolder(view, onLongClick, onContentClick)
    }

    override fun onBindViewHolder(holder: ContentViewHolder, position: Int) {
        val item = getItem(position)
        // Items of any other type are skipped, so the holder keeps whatever its previous bind left
        // on screen.
        if (item is AudioContent) {
            holder.bind(item, searchTerm, null, position)
        } else if (item is LibraryItemUiState) {
            // The converted item only has id, title, author and coverUrl filled in; the uiState is
            // passed along separately so the real progress can be shown.
            holder.bind(item.toAudioContent(), searchTerm, item, position)
        }
    }

    /**
     * Non-empty payloads come from the progress payload in DiffCallback; only the progress bar is
     * rebound, and plain AudioContent items ignore the payload entirely.
     */
    override fun onBindViewHolder(holder: ContentViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            // An empty payload list makes the base class call the two-argument onBindViewHolder,
            // which does a full bind.
            super.onBindViewHolder(holder, position, payloads)
        } else {
            val item = getItem(position)
            if (item is LibraryItemUiState) {
                // Only the progress value changes here; visibility, text and listeners stay as the
                // last full bind set them.
                holder.bindProgress(item.progress, item.state)
            }
        }
    }

    // Helper to convert LibraryItemUiState to AudioContent for binding
    private fun LibraryItemUiState.toAudioContent(): AudioContent {
        return AudioContent(
            id = this.id,
            title = this.title,
            author = this.artist,
            coverUrl = this.coverUrl
        )
    }

    /**
     * Every view lookup is nullable, so layouts that lack a view still bind, and each step that
     * would touch the missing view is skipped.
     */
    class ContentViewHolder(
        itemView: View,
        private val onLongClick: ((AudioContent) -> Unit)? = null,
        private val onContentClick: (AudioContent) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {
        private val coverImage: ImageView? = itemView.findViewById(R.id.ivCover)
        private val shimmerView: ShimmerFrameLayout? = itemView.findViewById(R.id.shimmerView)
        private val titleView: TextView? = itemView.findViewById(R.id.tvTitle)
        private val authorView: TextView? = itemView.findViewById(R.id.tvAuthor)
        private val durationView: TextView? = itemView.findViewById(R.id.tvDuration)
        private val progressLineCard: ProgressBar? = itemView.findViewById(R.id.pbContentProgress)

        // Buttons (Interactive)
        private val btnOptions: View? = itemView.findViewById(R.id.btnOptions)
        private val btnFavorite: View? = itemView.findViewById(R.id.btnFavorite)

        fun bind(
            content: AudioContent,
            searchTerm: String? = null,
            uiState: LibraryItemUiState? = null,
            position: Int = -1
        ) {
            // Check if Skeleton
            if (content.id.startsWith("SKELETON_")) {
                titleView?.text = ""
                authorView?.text = ""
                shimmerView?.startShimmer()
                shimmerView?.showShimmer(true)
                coverImage?.setImageDrawable(null)
                itemView.setOnClickListener(null)
                itemView.setOnLongClickListener(null)
                btnOptions?.setOnClickListener(null)
                btnFavorite?.setOnClickListener(null)
                return
            }

            // Search Highlight Logic
            if (!searchTerm.isNullOrBlank() && titleView != null) {
                val fullText = content.title
                val spannable = SpannableString(fullText)
                val lowerFull = fullText.lowercase()
                val lowerTerm = searchTerm.lowercase()
                
                val startIdx = lowerFull.indexOf(lowerTerm)
                if (startIdx != -1) {
                    val highlightColor = itemView.context.getColor(R.color.electric_teal)
                    spannable.setSpan(
                        ForegroundColorSpan(highlightColor),
                        startIdx,
                        (startIdx + searchTerm.length).coerceAtMost(fullText.length),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    titleView.text = spannable
                } else {
                    titleView.text = fullText
                }
            } else {
                titleView?.text = content.title
            }
            
            // Meta line: author • type (first letter of type upper-cased)
            val author = content.author
            val type = content.type
            // For example "podcast" becomes "Podcast"; an empty type stays empty and the line ends
            // with "author • ".
            val typeCapitalized = if (type.isNotEmpty()) {
                type[0].toString().uppercase(Locale.ROOT) + type.substring(1)
            } else {
                type
            }
            authorView?.text = "$author \u2022 $typeCapitalized"

            if (uiState != null) {
                bindProgress(uiState.progress, uiState.state)
                progressLineCard?.visibility = View.VISIBLE
            } else {
                // No real progress available: show a placeholder value derived from the id
                val mockProgress = content.id.hashCode() % 60 + 20
                progressLineCard?.visibility = View.VISIBLE
                progressLineCard?.progress = mockProgress
            }
            
            // Interactions
            // Long click on the card and btnOptions both trigger onLongClick
            btnOptions?.setOnClickListener { 
                // Vibration always happens on tap, even when onLongClick is null and nothing else
                // runs.
                HapticUtils.vibrateClick(it)
                onLongClick?.invoke(content) 
            }
            
            // btnFavorite triggers the same callback
            btnFavorite?.setOnClickListener {
                HapticUtils.vibrateClick(it)
                onLongClick?.invoke(content)
            }
            
            // Cover Image Logic
            if (coverImage != null) {
                // Show the shimmer only when the cover is not already in the memory cache
                val cacheKey = MemoryCache.Key(content.coverUrl)
                val memoryCache = coverImage.context.imageLoader.memoryCache
                val cachedBitmap = memoryCache?.get(cacheKey)
                val isMemoryCached = cachedBitmap != null

                if (isMemoryCached) {
                    shimmerView?.stopShimmer()
                    shimmerView?.hideShimmer()
                } else {
                    shimmerView?.startShimmer()
                    shimmerView?.showShimmer(true)
                }

                Log.d("CoilDebug", "Loading cover: ${content.coverUrl}")
                // Coil binds the request to this ImageView, so a new bind on a recycled holder
                // replaces the earlier cover request.
                coverImage.load(content.coverUrl) {
                    crossfade(true)
                    // Software bitmaps only
                    allowHardware(false)
                    placeholder(android.R.color.transparent)
                    error(android.R.color.transparent)
                    
                    // The shimmer is made visible when loading starts and set to GONE on both
                    // success and error, so a failed cover shows the transparent error drawable
                    // with no shimmer.
                    listener(
                        onStart = { 
                            shimmerView?.startShimmer()
                            shimmerView?.visibility = View.VISIBLE
                        },
                        onSuccess = { _, _ -> 
                             Log.d("CoilDebug", "Load success: ${content.title}")
                             shimmerView?.stopShimmer()
                             shimmerView?.visibility = View.GONE
                        },
                        onError = { _, result -> 
                            Log.e("CoilDebug", "Load failed: ${content.title} - ${result.throwable.message}")
                            shimmerView?.stopShimmer()
                            shimmerView?.visibility = View.GONE
                        }
                    )
                }
            }
            
            // The listeners are set again on every bind and capture this bind's content, so a
            // recycled card never reports the item it showed before.
            itemView.setOnClickListener { onContentClick(content) }
            itemView.setOnLongClickListener {
                onLongClick?.invoke(content)
                // Returning true consumes the long press, so no click is delivered after it.
                true
            }
        }
        
        fun bindProgress(percentage: Int, state: Int) {
            // Only percentage is applied to the bar.
            progressLineCard?.progress = percentage
        }

        /**
         * Values of a thousand or more get one decimal and a suffix, e.g. 1_500 gives "1.5K" and
         * 2_340_000 gives "2.3M"; String.format uses the default locale, so the decimal separator
         * can vary.
         */
        private fun formatNumber(number: Long): String {
            return when {
                number >= 1_000_000 -> String.format("%.1fM", number / 1_000_000f)
                number >= 1_000 -> String.format("%.1fK", number / 1_000f)
                else -> number.toString()
            }
        }
    }

    class DiffCallback : DiffUtil.ItemCallback<Any>() {
        /**
         * An AudioContent and a LibraryItemUiState with the same id count as the same item, so
         * swapping one type for the other at a position is animated as a change rather than a
         * remove and insert.
         */
        override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
             // Extract IDs for comparison regardless of type
             val oldId = when (oldItem) {
                 is AudioContent -> oldItem.id
                 is LibraryItemUiState -> oldItem.id
                 else -> null
             }
             val newId = when (newItem) {
                 is AudioContent -> newItem.id
                 is LibraryItemUiState -> newItem.id
                 else -> null
             }
             
             if (oldId != null && newId != null) {
                 return oldId == newId
             }
             
             // If objects are strings or unrelated types, fallback to equality 
             return if (oldItem is String && newItem is String) {
                 oldItem == newItem
             } else {
                 oldItem === newItem
             }
        }

        /**
         * Items of different types are never equal here, so a type swap always leads to a full
         * rebind.
         */
        override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
            // Same-typed items are compared with equals()
            return when {
                oldItem is AudioContent && newItem is AudioContent -> oldItem == newItem
                oldItem is LibraryItemUiState && newItem is LibraryItemUiState -> oldItem == newItem
                oldItem is String && newItem is String -> oldItem == newItem
                else -> false
            }
        }
        
        override fun getChangePayload(oldItem: Any, newItem: Any): Any? {
            if (oldItem is LibraryItemUiState && newItem is LibraryItemUiState) {
                // Only a change of progress alone yields a payload, so the partial bind path updates
                // just the bar instead of rebinding the whole card.
                if (oldItem.id == newItem.id && oldItem.progress != newItem.progress && oldItem.copy(progress = newItem.progress) == newItem) {
                     return newItem.progress
                }
            }
            // This falls back to the base implementation, which gives no payload, so the card gets
            // a full bind.
            return super.getChangePayload(oldItem, newItem)
        }
    }
}
