package com.example.awaazadmain.data.local

import android.content.Context
import org.json.JSONArray

/** Recent search queries, newest first, kept in SharedPreferences as a JSON array. */
class SearchHistoryManager(context: Context) {

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun getHistory(): List<String> {
        // A missing key gives an empty list; a stored string that is not a JSON array makes
        // JSONArray throw.
        val json = JSONArray(prefs.getString(KEY_HISTORY, null) ?: return emptyList())
        return List(json.length()) { json.getString(it) }
    }

    /** Moves the query to the front; an earlier equal entry (ignoring case) is dropped. */
    fun saveQuery(query: String) {
        val trimmed = query.trim()
        if (trimmed.isEmpty()) return
        // With ["Kotlin", "news"], saving " kotlin " gives ["kotlin", "news"].
        val history = listOf(trimmed) + getHistory().filterNot { it.equals(trimmed, ignoreCase = true) }
        // Keeps at most 10 entries, so the oldest drops off; apply() writes asynchronously.
        prefs.edit().putString(KEY_HISTORY, JSONArray(history.take(MAX_ENTRIES)).toString()).apply()
    }

    fun clearHistory() {
        prefs.edit().remove(KEY_HISTORY).apply()
    }

    private companion object {
        const val PREFS_NAME = "search_history"
        const val KEY_HISTORY = "history"
        const val MAX_ENTRIES = 10
    }
}
