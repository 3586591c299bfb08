/*
 * Holds single, lazily created instances of the media caches, the download manager and its
 * notification helper, shared across the app. Each getter is synchronized on this object and
 * builds its instance on the first call. Getters call each other while holding the lock, which
 * works because the lock is reentrant. Both caches keep their index in one
 * StandaloneDatabaseProvider. Streamed data goes to a size-capped LRU cache under cacheDir, while
 * downloads go to an unevicted cache under filesDir that the DownloadManager writes into.
 */
package com.example.awaazadmain.data.cache

import android.content.Context
import android.util.Log
import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadNotificationHelper
import java.io.File

@OptIn(UnstableApi::class)
object CacheManager {
    /**
     * Only one SimpleCache may be open per directory at a time, so these must stay single
     * instances; a second one on the same folder throws.
     */
    private var streamingCache: SimpleCache? = null
    private var downloadCache: SimpleCache? = null
    private var downloadManager: DownloadManager? = null
    private var downloadNotificationHelper: DownloadNotificationHelper? = null
    private var databaseProvider: StandaloneDatabaseProvider? = null

    private const val STREAMING_CACHE_DIR = "awaaz_rolling_stream"
    private const val DOWNLOAD_CACHE_DIR = "awaaz_permanent_downloads"
    /**
     * This is 104,857,600 bytes; beyond it the least recently used streaming spans are evicted.
     */
    private const val MAX_STREAMING_CACHE_SIZE = 100L * 1024 * 1024 // 100 MB
    const val DOWNLOAD_NOTIFICATION_CHANNEL_ID = "awaaz_downloads"

    // Create a single database provider to be shared
    @Synchronized
    fun getDatabaseProvider(context: Context): StandaloneDatabaseProvider {
        if (databaseProvider == null) {
            // The application context keeps the provider from holding on to an activity.
            databaseProvider = StandaloneDatabaseProvider(context.applicationContext)
        }
        return databaseProvider!!
    }

    @Synchronized
    fun getStreamingCache(context: Context): SimpleCache {
        if (streamingCache == null) {
            val cacheDir = File(context.applicationContext.cacheDir, STREAMING_CACHE_DIR)
            val evictor = LeastRecentlyUsedCacheEvictor(MAX_STREAMING_CACHE_SIZE)
            streamingCache = SimpleCache(cacheDir, evictor, getDatabaseProvider(context))
        }
        return streamingCache!!
    }

    @Synchronized
    fun getDownloadCache(context: Context): SimpleCache {
        if (downloadCache == null) {
            // filesDir is app-private storage that the system does not clear when space runs low,
            // unlike the cacheDir used for streaming.
            val cacheDir = File(context.applicationContext.filesDir, DOWNLOAD_CACHE_DIR)
            // Permanent cache should have a NoOpCacheEvictor to never delete downloads automatically
            val evictor = NoOpCacheEvictor()
            downloadCache = SimpleCache(cacheDir, evictor, getDatabaseProvider(context))
        }
        return downloadCache!!
    }

    @Synchronized
    fun getDownloadManager(context: Context): DownloadManager {
        if (downloadManager == null) {
            downloadManager = DownloadManager(
                context.applicationContext,
                getDatabaseProvider(context),
                getDownloadCache(context),
                DefaultHttpDataSource.Factory(),
                java.util.concurrent.Executor { it.run() }
            )
            // At most three downloads transfer at once; the rest wait in the queue.
            downloadManager?.setMaxParallelDownloads(3)
        }
        return downloadManager!!
    }

    /**
     * Pre-caches an image using Coil into the memory and disk caches.
     */
    fun preloadImage(context: Context, url: String) {
        // Blank URLs are ignored; otherwise the request is queued asynchronously, and only errors
        // raised while building or enqueuing it are caught here.
        if (url.isBlank()) return
        try {
            val imageLoader = coil.Coil.imageLoader(context)
            val request = coil.request.ImageRequest.Builder(context)
                .data(url)
                .memoryCachePolicy(coil.request.CachePolicy.ENABLED)
                .diskCachePolicy(coil.request.CachePolicy.ENABLED)
                .build()
            imageLoader.enqueue(request)
        } catch (e: Exception) {
            Log.e("CacheManager", "Image preload failed: $url", e)
        }
    }

    @Synchronized
    fun getDownloadNotificationHelper(context: Context): DownloadNotificationHelper {
        if (downloadNotificationHelper == null) {
            downloadNotificationHelper = DownloadNotificationHelper(
                context.applicationContext,
                DOWNLOAD_NOTIFICATION_CHANNEL_ID
            )
        }
        return downloadNotificationHelper!!
    }
}
