/*
 * One immutable value for the Home screen: hero item, the trending, new and recommended rows, the
 * paged full list with its end and load-more flags, selected tab, error, and last-played item with
 * position.
 */
package com.example.awaazadmain.ui.state

import com.example.awaazadmain.data.model.AudioContent

data class HomeScreenState(
    val isLoading: Boolean = false,
    val isCached: Boolean = false,
    val heroBento: AudioContent? = null,
    val trendingContent: List<AudioContent> = emptyList(),
    val newReleases: List<AudioContent> = emptyList(),
    val recommendedContent: List<AudioContent> = emptyList(),
    val allContent: List<AudioContent> = emptyList(),
    val isPaginationEnd: Boolean = false,
    val isLoadMoreLoading: Boolean = false,
    val selectedTab: ContentTab = ContentTab.DISCOVER,
    val errorMessage: String? = null,
    val lastPlayedContent: AudioContent? = null,
    val lastPlayedPositionMs: Long = 0L,
    val lastPlayedDurationMs: Long = 0L
)
