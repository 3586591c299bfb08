/*
 * One immutable value for the Search screen: the query and its results, the paged discover list
 * with its flags, the chosen category, recent and trending searches, a spelling correction and an
 * error.
 */
package com.example.awaazadmain.ui.state

import com.example.awaazadmain.data.model.AudioContent

data class SearchScreenState(
    val searchQuery: String = "",
    val isSearching: Boolean = false,
    val searchResults: List<AudioContent> = emptyList(),
    val allAudios: List<AudioContent> = emptyList(),
    val isDiscoverMode: Boolean = true,
    val isPaginationEnd: Boolean = false,
    val isLoadMoreLoading: Boolean = false,
    val selectedCategory: String? = null,
    val recentSearches: List<String> = emptyList(),
    val spellingCorrection: String? = null,
    val trendingSearches: List<AudioContent> = emptyList(),
    val errorMessage: String? = null
)
