package com.example.awaazadmain.ui.service

import android.content.Context
import android.content.Intent
import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import com.example.awaazadmain.data.cache.HybridCacheDataSourceFactory

/**
 * Holds the app's playback in a media session while it runs. The player itself is one per
 * process (see [getPlayer]), so every screen's PlayerViewModel drives the same playback.
 */
@OptIn(UnstableApi::class)
class PlaybackService : MediaSessionService() {

    private var mediaSession: MediaSession? = null

    override fun onCreate() {
        super.onCreate()
        // Built on the process-wide player, so a recreated service picks up whatever playback is
        // already loaded.
        val session = MediaSession.Builder(this, getPlayer(this)).build()
        mediaSession = session
        // Added at once so the playback notification shows without a bound controller.
        addSession(session)
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = mediaSession

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Checked before super, so a stop request never reaches the base class's command handling.
        if (intent?.action == ACTION_STOP) {
            stopPlayback()
            stopSelf()
            // Not sticky, so the system does not restart a service that was asked to stop.
            return START_NOT_STICKY
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        // The session goes with the service; the player stays for the next one.
        mediaSession?.release()
        mediaSession = null
        super.onDestroy()
    }

    companion object {
        const val ACTION_STOP = "com.example.awaazadmain.ACTION_STOP"

        private var player: ExoPlayer? = null

        /** The process-wide player; media is read through the download and streaming caches. */
        fun getPlayer(context: Context): ExoPlayer {
            // Built once per process from the application context, so it never holds an activity.
            // Later calls return the same player whatever context they pass.
            player?.let { return it }
            val appContext = context.applicationContext
            val dataSourceFactory = HybridCacheDataSourceFactory(appContext, DefaultHttpDataSource.Factory())
            return ExoPlayer.Builder(appContext)
                .setMediaSourceFactory(DefaultMediaSourceFactory(dataSourceFactory))
                .build()
                .also { player = it }
        }

        fun stopPlayback() {
            // Clearing the items leaves the player idle and empty, which PlayerViewModel shows as
            // no current content.
            player?.run {
                stop()
                clearMediaItems()
            }
        }
    }
}
