/*
 * Saves the chosen theme mode in its own preferences file and applies it as AppCompatDelegate's
 * default night mode; init applies the saved mode, setThemeMode saves and applies a new one.
 */
package com.example.awaazadmain.utils

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate

/** The saved theme mode: 0 light, 1 dark, anything else follows the system. */
object ThemeManager {
    private const val PREFS_NAME = "theme_prefs"
    private const val KEY_THEME_MODE = "theme_mode"

    fun init(context: Context) {
        applyMode(getThemeMode(context))
    }

    /**
     * Returns -1 when nothing is saved, which applyMode turns into following the system.
     */
    fun getThemeMode(context: Context): Int =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(KEY_THEME_MODE, -1)

    fun setThemeMode(context: Context, mode: Int) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_THEME_MODE, mode).apply()
        applyMode(mode)
    }

    private fun applyMode(mode: Int) {
        AppCompatDelegate.setDefaultNightMode(
            when (mode) {
                0 -> AppCompatDelegate.MODE_NIGHT_NO
                1 -> AppCompatDelegate.MODE_NIGHT_YES
                else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            }
        )
    }
}
