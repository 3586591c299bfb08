package com.example.awaazadmain.ui.viewmodel

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.annotation.OptIn
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.common.util.Util
import com.example.awaazadmain.data.model.AudioContent
import com.example.awaazadmain.ui.service.PlaybackService
import com.example.awaazadmain.utils.PrefsManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

data class PlayerState(
    val currentContent: AudioContent? = null,
    val currentTrackTitle: String? = null,
    val isPlaying: Boolean = false,
    val isBuffering: Boolean = false,
    val durationMs: Long = 0L,
    val currentPositionMs: Long = 0L,
    val queue: List<AudioContent> = emptyList(),
    val currentIndex: Int = -1
)

/**
 * A view of the one process-wide player of PlaybackService, so every activity's instance
 * shows and controls the same playback. Each queue item carries its AudioContent as the media
 * item's tag.
 */
@OptIn(UnstableApi::class)
class PlayerViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The shared player outlives this model; every instance reads and drives the same one.
     */
    private val player = PlaybackService.getPlayer(application)
    private val prefs = PrefsManager.getInstance(application)

    private val _playerState = MutableStateFlow(PlayerState())
    val playerState: StateFlow<PlayerState> = _playerState.asStateFlow()

    private var pollJob: Job? = null

    private val listener = object : Player.Listener {
        override fun onEvents(player: Player, events: Player.Events) {
            // A new item, a pause or the end keeps the item and its spot for the next start.
            if (events.containsAny(Player.EVENT_MEDIA_ITEM_TRANSITION, Player.EVENT_IS_PLAYING_CHANGED)) saveLastListened()
            // Every player event republishes the whole state and starts polling if playback has
            // begun.
            resume()
        }
    }

    init {
        player.addListener(listener)
        // Shows any playback already running when this instance is created.
        resume()
    }

    fun loadContent(content: AudioContent) = loadPlaylist(listOf(content), 0)

    fun loadPlaylist(list: List<AudioContent>, index: Int) {
        // index must lie within list; an empty list or an out-of-range index throws. The item
        // starts at its saved spot when it was the last one listened to.
        player.setMediaItems(list.map { it.toMediaItem() }, index, savedPositionOf(list[index]))
        player.prepare()
        player.play()
        val app = getApplication<Application>()
        // Keeps the session service running for this playback. Starting a service that already
        // runs only delivers another command.
        app.startService(Intent(app, PlaybackService::class.java))
        resume()
    }

    fun playPause() {
        Util.handlePlayPauseButtonAction(player)
    }

    /** Both skips stay put at their end of the queue. */
    fun skipNext() = player.seekToNextMediaItem()

    fun skipPrevious() = player.seekToPreviousMediaItem()

    fun seekTo(positionMs: Long) {
        player.seekTo(positionMs)
    }

    /** Plays the queue row [index]. */
    fun playAt(index: Int) {
        player.seekTo(index, savedPositionOf(contentAt(index)))
        // After a stop or an error the player is idle, and it must be prepared again before it can
        // play.
        if (player.playbackState == Player.STATE_IDLE) player.prepare()
        player.play()
    }

    fun stopAndKillService() {
        // Saved first, because stopPlayback clears the items and afterwards there is nothing left
        // to save.
        saveLastListened()
        PlaybackService.stopPlayback()
        val app = getApplication<Application>()
        app.stopService(Intent(app, PlaybackService::class.java))
    }

    /** Shows the player's current playback (e.g. one already running when an activity is recreated). */
    fun resume() {
        // With no items, every field falls back to its empty value and currentIndex is -1.
        val count = player.mediaItemCount
        val content = if (count > 0) contentAt(player.currentMediaItemIndex) else null
        _playerState.value = PlayerState(
            currentContent = content,
            currentTrackTitle = if (content != null) player.mediaMetadata.title?.toString() else null,
            // Playing as the play/pause button means it: also while it buffers to play.
            isPlaying = content != null && !Util.shouldShowPlayButton(player),
            isBuffering = player.playbackState == Player.STATE_BUFFERING,
            durationMs = player.duration.takeIf { it != C.TIME_UNSET } ?: 0L,
            currentPositionMs = if (content != null) player.currentPosition else 0L,
            queue = (0 until count).map { contentAt(it) },
            currentIndex = if (count > 0) player.currentMediaItemIndex else -1
        )
        // Polls position once a second, only while playing. The loop ends by itself on a pause or
        // at the end, and the next player event starts it again. The isActive check keeps it to
        // one loop at a time.
        if (player.isPlaying && pollJob?.isActive != true) {
            pollJob = viewModelScope.launch {
                while (player.isPlaying) {
                    saveLastListened()
                    resume()
                    delay(POLL_INTERVAL_MS)
                }
            }
        }
    }

    private fun saveLastListened() {
        if (player.mediaItemCount == 0) return
        val content = contentAt(player.currentMediaItemIndex)
        // When the player does not know the duration yet, the item's own durationMs is used.
        val duration = player.duration.takeIf { it != C.TIME_UNSET } ?: content.durationMs
        prefs.saveLastListened(content, player.currentPosition, duration)
    }

    /** The saved spot of the last-listened item, unless it was heard to the end. */
    private fun savedPositionOf(content: AudioContent): Long {
        val last = prefs.getLastListened() ?: return 0L
        if (last.id != content.id) return 0L
        // Examples: 2000 of 2000 ms saved means it was heard to the end, so it starts at 0; 1200
        // of 2000 starts at 1200. A saved duration of 0 keeps the saved position.
        return if (last.durationMs > 0 && last.positionMs >= last.durationMs) 0L else last.positionMs
    }

    private fun contentAt(index: Int): AudioContent =
        player.getMediaItemAt(index).localConfiguration?.tag as? AudioContent ?: AudioContent()

    /**
     * The tag carries the content back out through contentAt. A blank cover URL sets no artwork
     * URI.
     */
    private fun AudioContent.toMediaItem(): MediaItem = MediaItem.Builder()
        .setMediaId(id)
        .setUri(url)
        .setTag(this)
        .setMediaMetadata(
            MediaMetadata.Builder()
                .setTitle(title)
                .setArtist(author)
                .setArtworkUri(coverUrl.takeIf { it.isNotBlank() }?.let(Uri::parse))
                .build()
        )
        .build()

    override fun onCleared() {
        // Only the listener is removed; the player stays for the other instances and the service.
        player.removeListener(listener)
        super.onCleared()
    }

    private companion object {
        const val POLL_INTERVAL_MS = 1000L
    }
}
