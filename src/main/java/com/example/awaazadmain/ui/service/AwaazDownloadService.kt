/*
 * Hooks media3's DownloadService up to the download manager and notification helper that
 * CacheManager keeps, so downloads queued there run in a foreground service under notification id
 * 1001.
 */
package com.example.awaazadmain.ui.service

import android.app.Notification
import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadService
import androidx.media3.exoplayer.scheduler.Scheduler
import com.example.awaazadmain.R
import com.example.awaazadmain.data.cache.CacheManager

/** Runs the library's downloads (CacheManager's download manager) with a progress notification. */
@OptIn(UnstableApi::class)
class AwaazDownloadService : DownloadService(
    FOREGROUND_NOTIFICATION_ID,
    DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL,
    CacheManager.DOWNLOAD_NOTIFICATION_CHANNEL_ID,
    R.string.download_notification_channel_name,
    R.string.download_notification_description
) {

    /**
     * The same manager CacheManager hands to other callers, so requests added elsewhere are the
     * ones this service runs.
     */
    override fun getDownloadManager(): DownloadManager = CacheManager.getDownloadManager(this)

    /**
     * With no scheduler, nothing restarts the service when unmet requirements become met while it
     * is not running.
     */
    override fun getScheduler(): Scheduler? = null

    /**
     * Called with the current downloads; no content intent and no message are set.
     */
    override fun getForegroundNotification(downloads: MutableList<Download>, notMetRequirements: Int): Notification =
        CacheManager.getDownloadNotificationHelper(this).buildProgressNotification(
            this, R.drawable.ic_download, null, null, downloads, notMetRequirements
        )

    private companion object {
        const val FOREGROUND_NOTIFICATION_ID = 1001
    }
}
