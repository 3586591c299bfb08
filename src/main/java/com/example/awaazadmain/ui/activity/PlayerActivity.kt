/*
 * Renders PlayerViewModel's PlayerState as the now-playing screen and sends button, seek and queue
 * taps back to the view model. onCreate binds the views and listeners, loads the intent's item
 * only when the state has no current content, then collects playerState and calls render on each
 * emission. Seeking is split between the SeekBar listener and render. While a drag is in progress,
 * render leaves the bar and the time label alone, and the final position is sent when the thumb is
 * released.
 */
package com.example.awaazadmain.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.example.awaazadmain.R
import com.example.awaazadmain.data.model.AudioContent
import com.example.awaazadmain.di.AwaazViewModelFactory
import com.example.awaazadmain.ui.adapter.PlayerQueueAdapter
import com.example.awaazadmain.ui.viewmodel.PlayerState
import com.example.awaazadmain.ui.viewmodel.PlayerViewModel
import kotlinx.coroutines.launch

/** The now-playing screen of the app-wide playback, with its queue. */
class PlayerActivity : AppCompatActivity() {

    private val playerViewModel: PlayerViewModel by lazy {
        ViewModelProvider(this, AwaazViewModelFactory(application))[PlayerViewModel::class.java]
    }

    private lateinit var albumCover: ImageView
    private lateinit var contentTitle: TextView
    private lateinit var contentAuthor: TextView
    private lateinit var seekBar: SeekBar
    private lateinit var currentTime: TextView
    private lateinit var tvDuration: TextView
    private lateinit var playFab: ImageView
    private lateinit var bufferingIndicator: View
    /**
     * Each queue row carries its position in state.queue, so a tap plays that index.
     */
    private val queueAdapter = PlayerQueueAdapter { index -> playerViewModel.playAt(index) }

    /**
     * True between touch start and touch stop on the seek bar.
     */
    private var isUserSeeking = false
    /**
     * The cover URL last given to Coil, used to skip reloading the image on emissions that only
     * move the playback position.
     */
    private var shownCoverUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)

        albumCover = findViewById(R.id.albumCover)
        contentTitle = findViewById(R.id.contentTitle)
        contentAuthor = findViewById(R.id.contentAuthor)
        seekBar = findViewById(R.id.progressSeekBar)
        currentTime = findViewById(R.id.currentTime)
        tvDuration = findViewById(R.id.tvDuration)
        playFab = findViewById(R.id.playFab)
        bufferingIndicator = findViewById(R.id.playBufferingIndicator)
        findViewById<RecyclerView>(R.id.rvTracklist).apply {
            layoutManager = LinearLayoutManager(this@PlayerActivity)
            adapter = queueAdapter
        }

        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
        playFab.setOnClickListener { playerViewModel.playPause() }
        findViewById<View>(R.id.previousButton).setOnClickListener { playerViewModel.skipPrevious() }
        findViewById<View>(R.id.nextButton).setOnClickListener { playerViewModel.skipNext() }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags update the label here; when render sets the progress, it updates
                // the label itself.
                if (fromUser) currentTime.text = formatTime(progress.toLong())
            }
            override fun onStartTrackingTouch(bar: SeekBar) { isUserSeeking = true }
            override fun onStopTrackingTouch(bar: SeekBar) {
                isUserSeeking = false
                // Progress is in milliseconds because render sets max to durationMs, so it goes to
                // seekTo unchanged.
                playerViewModel.seekTo(bar.progress.toLong())
            }
        })

        // Opened with nothing playing (e.g. after the process was restarted): play the given item.
        if (playerViewModel.playerState.value.currentContent == null) {
            @Suppress("DEPRECATION")
            (intent.getSerializableExtra("content") as? AudioContent)?.let { playerViewModel.loadContent(it) }
        }

        lifecycleScope.launch {
            playerViewModel.playerState.collect { render(it) }
        }
    }

    private fun render(state: PlayerState) {
        // With no current content nothing is updated, and the views keep what they last showed.
        val content = state.currentContent ?: return
        // A per-track title from the state, when present, is shown instead of the item's title.
        contentTitle.text = state.currentTrackTitle ?: content.title
        contentAuthor.text = content.author
        if (content.coverUrl != shownCoverUrl) {
            shownCoverUrl = content.coverUrl
            albumCover.load(content.coverUrl) {
                placeholder(R.drawable.ic_book)
                error(R.drawable.ic_book)
            }
        }
        playFab.setImageResource(if (state.isPlaying) R.drawable.ic_pause else R.drawable.ic_play)
        bufferingIndicator.visibility = if (state.isBuffering) View.VISIBLE else View.GONE

        // Max is set before progress so that the new position is not clamped to an older, shorter
        // maximum.
        seekBar.max = state.durationMs.toInt()
        if (!isUserSeeking) {
            seekBar.progress = state.currentPositionMs.toInt()
            currentTime.text = formatTime(state.currentPositionMs)
        }
        tvDuration.text = formatTime(state.durationMs)

        queueAdapter.submitList(state.queue.mapIndexed { index, item ->
            PlayerQueueAdapter.QueueItem(index, item.title, item.author, item.coverUrl, index == state.currentIndex)
        })
    }

    private fun formatTime(ms: Long): String {
        val totalSeconds = ms / 1000
        // Minutes are not folded into hours: 125000 ms gives "2:05" and 3725000 ms gives "62:05".
        return "%d:%02d".format(totalSeconds / 60, totalSeconds % 60)
    }
}
