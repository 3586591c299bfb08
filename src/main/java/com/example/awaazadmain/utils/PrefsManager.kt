package com.example.awaazadmain.utils

import android.content.Context
import android.content.SharedPreferences
import com.example.awaazadmain.data.model.AudioContent

/**
 * App preferences: plain strings (the home feed cache), the last-listened item, and how often
 * each content type has been listened to (the user's interests).
 */
class PrefsManager private constructor(context: Context) {

    /**
     * Position and duration are in milliseconds.
     */
    data class LastListened(
        val id: String,
        val url: String,
        val coverUrl: String,
        val positionMs: Long,
        val durationMs: Long
    )

    /**
     * The application context is used, so an instance holds no activity.
     */
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun getString(key: String, default: String?): String? = prefs.getString(key, default)

    fun saveString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    fun getLastListened(): LastListened? {
        // Without a saved id nothing counts as saved; the other fields are only read once an id
        // exists.
        val id = prefs.getString(KEY_LAST_ID, null) ?: return null
        return LastListened(
            id = id,
            url = prefs.getString(KEY_LAST_URL, "") ?: "",
            coverUrl = prefs.getString(KEY_LAST_COVER, "") ?: "",
            positionMs = prefs.getLong(KEY_LAST_POSITION, 0L),
            durationMs = prefs.getLong(KEY_LAST_DURATION, 0L)
        )
    }

    /**
     * Saves the item being listened to. A new item (another id than the saved one) counts once
     * towards the interest in its type; the duration is kept when none is given.
     */
    fun saveLastListened(
        content: AudioContent,
        positionMs: Long,
        durationMs: Long = getLastListened()?.takeIf { it.id == content.id }?.durationMs ?: 0L
    ) {
        val editor = prefs.edit()
        // Compared with the id stored before this write, so the many saves during one item count
        // it only once. Saving m1 ten times in a row adds 1 to its type; a blank type adds
        // nothing.
        if (prefs.getString(KEY_LAST_ID, null) != content.id && content.type.isNotBlank()) {
            val key = KEY_INTEREST_PREFIX + content.type
            editor.putInt(key, prefs.getInt(key, 0) + 1)
        }
        editor.putString(KEY_LAST_ID, content.id)
            .putString(KEY_LAST_URL, content.url)
            .putString(KEY_LAST_COVER, content.coverUrl)
            .putLong(KEY_LAST_POSITION, positionMs)
            .putLong(KEY_LAST_DURATION, durationMs)
            .apply()
    }

    /** The types listened to most, most first. */
    fun getTopInterests(limit: Int = 3): List<String> =
        prefs.all.filterKeys { it.startsWith(KEY_INTEREST_PREFIX) }
            .mapNotNull { (key, count) -> (count as? Int)?.let { key.removePrefix(KEY_INTEREST_PREFIX) to it } }
            .sortedByDescending { it.second }
            .take(limit)
            .map { it.first }

    companion object {
        private const val PREFS_NAME = "awaaz_prefs"
        private const val KEY_LAST_ID = "last_listened_id"
        private const val KEY_LAST_URL = "last_listened_url"
        private const val KEY_LAST_COVER = "last_listened_cover"
        private const val KEY_LAST_POSITION = "last_listened_position"
        private const val KEY_LAST_DURATION = "last_listened_duration"
        /**
         * Interest counts are stored as interest_{type} in the same file as the other keys.
         * getTopInterests finds them by this prefix.
         */
        private const val KEY_INTEREST_PREFIX = "interest_"

        /** The system keeps one SharedPreferences per name, so every instance sees the same data. */
        fun getInstance(context: Context): PrefsManager = PrefsManager(context)
    }
}
