/*
 * Lists every download known to the app's DownloadManager and plays a finished one. refresh
 * rebuilds the whole list from the download index and swaps in the manager's in-progress
 * downloads. It turns each one into a LibraryItemUiState whose title and cover come from the JSON
 * stored in the request data. It runs when the view is created, on every listener callback, and on
 * a 500 ms timer while anything is downloading. onDestroyView removes the listener and any pending
 * tick.
 */
package com.example.awaazadmain.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.OptIn
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.awaazadmain.R
import com.example.awaazadmain.data.cache.CacheManager
import com.example.awaazadmain.data.model.AudioContent
import com.example.awaazadmain.di.AwaazViewModelFactory
import com.example.awaazadmain.ui.activity.PlayerActivity
import com.example.awaazadmain.ui.adapter.ContentAdapter
import com.example.awaazadmain.ui.state.LibraryItemUiState
import com.example.awaazadmain.ui.viewmodel.PlayerViewModel
import com.google.gson.Gson
import java.io.Serializable

/** The downloads saved from the curate sheet; a finished one plays from the download cache. */
@OptIn(UnstableApi::class)
class LibraryFragment : Fragment() {

    /**
     * Scoped to the hosting activity, so this fragment gets that activity's PlayerViewModel
     * instance.
     */
    private val playerViewModel: PlayerViewModel by lazy {
        ViewModelProvider(requireActivity(), AwaazViewModelFactory(requireActivity().application))[PlayerViewModel::class.java]
    }

    private lateinit var downloadManager: DownloadManager
    private lateinit var adapter: ContentAdapter
    /**
     * Nullable so onDestroyView can drop the views while the fragment instance lives on; refresh
     * reaches them through safe calls.
     */
    private var emptyLayout: View? = null
    private var rvLibrary: RecyclerView? = null

    private val handler = Handler(Looper.getMainLooper())
    /**
     * A single Runnable instance, so removeCallbacks cancels exactly the pending tick.
     */
    private val refreshTick = Runnable { refresh() }

    private val downloadListener = object : DownloadManager.Listener {
        // Both callbacks rebuild the full list rather than updating only the row that changed.
        override fun onDownloadChanged(manager: DownloadManager, download: Download, finalException: Exception?) = refresh()
        override fun onDownloadRemoved(manager: DownloadManager, download: Download) = refresh()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_library, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        downloadManager = CacheManager.getDownloadManager(requireContext())
        adapter = ContentAdapter(layoutResId = R.layout.item_audio_card, onContentClick = { playDownload(it.id) })
        emptyLayout = view.findViewById(R.id.emptyLibraryLayout)
        rvLibrary = view.findViewById<RecyclerView>(R.id.rvLibraryContent).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@LibraryFragment.adapter
        }
        downloadManager.addListener(downloadListener)
        refresh()
    }

    override fun onDestroyView() {
        downloadManager.removeListener(downloadListener)
        handler.removeCallbacks(refreshTick)
        emptyLayout = null
        rvLibrary = null
        super.onDestroyView()
    }

    private fun refresh() {
        // Cancels any tick already queued, so listener calls and ticks never leave more than one
        // pending.
        handler.removeCallbacks(refreshTick)
        // The index holds every download; the manager's current ones carry the live progress.
        val live = downloadManager.currentDownloads.associateBy { it.request.id }
        val downloads = mutableListOf<Download>()
        // use closes the index cursor even when reading it throws.
        downloadManager.downloadIndex.getDownloads().use { cursor ->
            while (cursor.moveToNext()) downloads += live[cursor.download.request.id] ?: cursor.download
        }
        // Rows keep the order in which the index cursor returned them.
        adapter.submitList(downloads.map { it.toLibraryItem() })
        emptyLayout?.visibility = if (downloads.isEmpty()) View.VISIBLE else View.GONE
        rvLibrary?.visibility = if (downloads.isEmpty()) View.GONE else View.VISIBLE
        // Progress alone is not reported to listeners, so it is polled while something downloads.
        if (downloads.any { it.state == Download.STATE_DOWNLOADING }) handler.postDelayed(refreshTick, REFRESH_INTERVAL_MS)
    }

    private fun playDownload(id: String) {
        // Nothing happens for an unknown id or for a download that is not complete, so tapping an
        // item that is still downloading does nothing.
        val download = downloadManager.downloadIndex.getDownload(id) ?: return
        if (download.state != Download.STATE_COMPLETED) return
        val content = download.request.toContent()
        playerViewModel.loadContent(content)
        startActivity(Intent(requireContext(), PlayerActivity::class.java).apply {
            putExtra("content", content as Serializable)
            addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        })
    }

    companion object {
        /**
         * Polling period for progress while any download is in the downloading state.
         */
        private const val REFRESH_INTERVAL_MS = 500L

        /** The item saved in the request's data by CurateBottomSheet. */
        fun DownloadRequest.toContent(): AudioContent =
            Gson().fromJson(String(data), AudioContent::class.java) ?: AudioContent(id = id, url = uri.toString())

        /**
         * Progress is 100 for a completed download and otherwise the truncated percentage, so 42.7
         * gives 42 and the unset value gives 0. Title, author and cover come from toContent. When
         * the stored JSON yields null, toContent builds a bare item with only the id and URI, so
         * the row still appears.
         */
        fun Download.toLibraryItem(): LibraryItemUiState {
            val content = request.toContent()
            return LibraryItemUiState(
                id = request.id,
                title = content.title,
                artist = content.author,
                coverUrl = content.coverUrl,
                // percentDownloaded is C.PERCENTAGE_UNSET (-1) until the length is known.
                progress = if (state == Download.STATE_COMPLETED) 100 else percentDownloaded.toInt().coerceAtLeast(0),
                state = state
            )
        }
    }
}
