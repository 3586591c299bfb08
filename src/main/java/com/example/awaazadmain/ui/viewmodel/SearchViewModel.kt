package com.example.awaazadmain.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.awaazadmain.data.local.SearchHistoryManager
import com.example.awaazadmain.data.model.AudioContent
import com.example.awaazadmain.data.repository.ContentRepository
import com.example.awaazadmain.ui.state.ContentTab
import com.example.awaazadmain.ui.state.SearchScreenState
import com.example.awaazadmain.utils.PrefsManager
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update

class SearchViewModel(
    private val contentRepository: ContentRepository,
    private val historyManager: SearchHistoryManager,
    private val prefs: PrefsManager
) : ViewModel() {

    private val _searchState = MutableStateFlow(SearchScreenState())
    val searchState: StateFlow<SearchScreenState> = _searchState.asStateFlow()

    private val _searchQuery = MutableStateFlow("")

    private var searchJob: Job? = null
    private var loadMoreJob: Job? = null
    private var searchCatalog: List<AudioContent> = emptyList()

    /** IDs already in the main list — used for deduplication per batch */
    private val seenIds = mutableSetOf<String>()

    init {
        loadDiscoveryContent()
        loadSearchCatalog()
        setupDebouncedSearch()
        loadTrendingSearches()
        refreshHistory()
        // Do NOT pre-populate from allAudios here, because allAudios is empty
    }

    private fun loadTrendingSearches() {
        viewModelScope.launch {
            try {
                // Each emission of the trending flow replaces the trending list with its first
                // five items.
                contentRepository.getTrendingContent().collect { list ->
                    val top = list.take(5)
                    _searchState.update { it.copy(trendingSearches = top) }
                }
            } catch (e: Exception) {
                android.util.Log.e("SearchVM", "Trending fetch failed", e)
            }
        }
    }

    private fun loadSearchCatalog() {
        viewModelScope.launch {
            try {
                // The search catalog is only ever the first 100 items, filtered to
                // platform-managed content. Fuzzy search never looks beyond that set.
                searchCatalog = contentRepository.getPaginatedContent(
                    pageSize = 100
                ).filter { it.isPlatformManaged }
            } catch (e: Exception) {
                android.util.Log.e("SearchVM", "Catalog load failed", e)
            }
        }
    }

    private fun refreshHistory() {
        _searchState.update { it.copy(recentSearches = historyManager.getHistory()) }
    }

    private fun loadDiscoveryContent() {
        // isSearching stays true until the first discovery page arrives or fails. loadMoreDiscover
        // is blocked during that time.
        _searchState.update { it.copy(isSearching = true) }

        viewModelScope.launch {
            try {
                val interests = prefs.getTopInterests()
                val results = contentRepository.getPaginatedContent(pageSize = 20, interests = interests)
                
                // In Discovery mode, we want to allow paging to continue as long as there are more items
                _searchState.update {
                    it.copy(
                        isSearching = false,
                        allAudios = results,
                        isDiscoverMode = true,
                        isPaginationEnd = results.isEmpty()
                    )
                }
            } catch (e: Exception) {
                android.util.Log.e("SearchViewModel", "Discovery load failed", e)
                _searchState.update { it.copy(isSearching = false) }
            }
        }
    }

    fun loadMoreDiscover() {
        val currentState = _searchState.value
        // Stop if we can't fetch anything new
        if (currentState.isLoadMoreLoading || currentState.isPaginationEnd || currentState.isSearching) return
        
        // Prevent multiple concurrent calls from different observers
        if (loadMoreJob?.isActive == true) return

        // Force sync seenIds from the list being paged if we've been reset or just starting
        if (seenIds.isEmpty()) {
            if (currentState.isDiscoverMode) seenIds.addAll(currentState.allAudios.map { it.id })
            else seenIds.addAll(currentState.searchResults.map { it.id })
        }

        val lastId = if (currentState.isDiscoverMode) {
            currentState.allAudios.lastOrNull()?.id
        } else {
            currentState.searchResults.lastOrNull()?.id
        } ?: return
        
        // Grab current category filter (null = fetch all)
        val currentCategory = if (currentState.isDiscoverMode) null
            else currentState.selectedCategory ?: return
        val catTypes = currentCategory?.let { resolveFirestoreTypes(it) }

        _searchState.update { it.copy(isLoadMoreLoading = true) }

        // Interests are read once on the caller's thread and captured for the request.
        val interests = if (currentState.isDiscoverMode) prefs.getTopInterests() else null
        
        loadMoreJob = viewModelScope.launch {
            try {
                // Discover mode pages by interests; otherwise by the selected category's types
                val moreResults = if (currentState.isDiscoverMode) {
                    contentRepository.getPaginatedContent(pageSize = 20, cursorDocId = lastId, interests = interests)
                } else {
                    contentRepository.getPaginatedContent(pageSize = 20, cursorDocId = lastId, types = catTypes)
                }
                
                if (moreResults.isNotEmpty()) {
                    val newItems = moreResults.filter { it.id !in seenIds }
                    
                    // No new items in this batch: mark the end and call loadMoreDiscover again
                    if (newItems.isEmpty()) {
                        _searchState.update { it.copy(isLoadMoreLoading = false, isPaginationEnd = true) }
                        loadMoreDiscover()
                        return@launch
                    }
                    
                    seenIds.addAll(newItems.map { it.id })
                    
                    // The mode is re-read from the current state. A category, a search or clearing
                    // cancels this job first, so it is still the mode the page was fetched for.
                    if (_searchState.value.isDiscoverMode) {
                        _searchState.update { state ->
                            state.copy(
                                allAudios = (state.allAudios + newItems).distinctBy { it.id },
                                isLoadMoreLoading = false,
                                isPaginationEnd = false
                            )
                        }
                    } else {
                        _searchState.update { state ->
                            state.copy(
                                searchResults = (state.searchResults + newItems).distinctBy { it.id },
                                isLoadMoreLoading = false,
                                isPaginationEnd = false
                            )
                        }
                    }
                } else {
                    // No more results: mark the end, reset seenIds and retry after a short delay
                    _searchState.update { it.copy(isLoadMoreLoading = false, isPaginationEnd = true) }
                    // The empty-page branch clears seenIds, waits, and calls again. That call
                    // returns at once because isPaginationEnd is now true.
                    seenIds.clear()
                    delay(500)
                    loadMoreDiscover()
                }
            } catch (e: Exception) {
                android.util.Log.e("SearchViewModel", "Failed to load more discover items", e)
                _searchState.update { it.copy(isLoadMoreLoading = false) }
            }
        }
    }

    private fun setupDebouncedSearch() {
        _searchQuery
            .debounce(400)
            .distinctUntilChanged()
            .onEach { query ->
                if (query.length >= 2) {
                    performFuzzySearch(query)
                    // The query is saved to history only after the debounce, so intermediate
                    // keystrokes are not recorded.
                    historyManager.saveQuery(query)
                    refreshHistory()
                } else if (query.isEmpty()) {
                    clearSearch()
                }
            }
            .launchIn(viewModelScope)
    }

    fun onQueryChanged(query: String) {
        _searchQuery.value = query
    }

    /**
     * Loads the first page of items for the given category filter.
     */
    fun filterByCategory(category: String) {
        // Any in-flight search, category load or next page is cancelled so its results cannot
        // reach this category's list; its pages are deduplicated against its own items.
        searchJob?.cancel()
        loadMoreJob?.cancel()
        seenIds.clear()
        _searchState.value = _searchState.value.copy(
            searchQuery = category,
            isSearching = true,
            searchResults = emptyList(),
            isDiscoverMode = false,
            isPaginationEnd = false,
            selectedCategory = category
        )

        searchJob = viewModelScope.launch {
            try {
                // "trending" and "new" both fetch the first 30 items with no filter.
                val results = when (category.lowercase()) {
                    "trending" -> contentRepository.getPaginatedContent(pageSize = 30)
                    "new"      -> contentRepository.getPaginatedContent(pageSize = 30)
                    else       -> {
                        val types = resolveFirestoreTypes(category)
                        contentRepository.getPaginatedContent(pageSize = 20, cursorDocId = null, types = types)
                    }
                }
                _searchState.update { 
                    it.copy(
                        isSearching = false, 
                        searchResults = results,
                        isPaginationEnd = results.size < 20
                    ) 
                }
            } catch (e: Exception) {
                // A cancelled load leaves the state to the newer search that cancelled it.
                if (e is CancellationException) throw e
                _searchState.update { it.copy(isSearching = false, errorMessage = e.message ?: "Failed to load category") }
            }
        }
    }

    private fun resolveFirestoreTypes(category: String): List<String> = when (category.lowercase()) {
        "music", "song", "songs"         -> ContentTab.MUSIC.firestoreTypes
        "podcasts", "podcast"            -> ContentTab.PODCASTS.firestoreTypes
        "stories", "story"               -> ContentTab.STORIES.firestoreTypes
        "audiobooks", "audiobook"        -> ContentTab.AUDIOBOOKS.firestoreTypes
        "wellness"                       -> ContentTab.WELLNESS.firestoreTypes
        "islamic"                        -> ContentTab.ISLAMIC.firestoreTypes
        "trending", "new"                -> emptyList() // no type filter, as their first page
        else -> listOf(category.lowercase())
    }

    private fun performFuzzySearch(query: String) {
        searchJob?.cancel()
        loadMoreJob?.cancel()
        val normalizedQuery = query.lowercase()
            .replace(Regex("[^a-z0-9\\s]"), "")
            .trim()
            
        // Searching leaves discover mode and clears the category. This makes loadMoreDiscover page
        // through searchResults, and it then returns early because selectedCategory is null.
        _searchState.update { it.copy(isSearching = true, searchQuery = query, isDiscoverMode = false, selectedCategory = null, spellingCorrection = null) }
        
        // Prefer searchCatalog (up to 100 docs) over allAudios
        val allContent = if (searchCatalog.isNotEmpty()) searchCatalog
                         else _searchState.value.allAudios
        
        searchJob = viewModelScope.launch {
            // Heavy computation on Default dispatcher
            val gradedResults = withContext(Dispatchers.Default) {
                allContent
                    .map { audio ->
                        val targetTitle = audio.title.lowercase()
                        val score = calculateSimilarity(normalizedQuery, targetTitle)
                        audio to score
                    }
            }

            // The best match is scored over every catalog item, before the 0.45 cutoff below is
            // applied.
            val bestMatch = gradedResults.maxByOrNull { it.second }
            // A suggestion is offered only for close but inexact matches. A score of 0.98 or above
            // counts as already matched, so no suggestion is shown.
            val suggestedTitle = if (bestMatch != null && bestMatch.second > 0.7 && bestMatch.second < 0.98) {
                bestMatch.first.title
            } else null

            // Local fuzzy hits come first, in descending score order. Backend hits are appended
            // only when their ids are not already present.
            val fuzzyFiltered = gradedResults
                .filter { it.second > 0.45 }
                .sortedByDescending { it.second }
                .map { it.first }

            // The update runs on every emission of the backend flow. The local results are
            // recomputed into the list each time, so later emissions replace earlier backend
            // results rather than adding to them.
            try {
                contentRepository.searchContent(query).collect { backendResults ->
                    val localIds = fuzzyFiltered.map { it.id }.toSet()
                    val uniqueBackendResults = backendResults.filter { it.id !in localIds }
                    
                    _searchState.update { it.copy(
                        isSearching = false, 
                        searchResults = (fuzzyFiltered + uniqueBackendResults).distinctBy { a -> a.id },
                        spellingCorrection = suggestedTitle
                    ) }
                }
            } catch (e: Exception) {
                // A failed backend search still shows the local matches; a cancelled one leaves the
                // state to the newer search.
                if (e is CancellationException) throw e
                _searchState.update { it.copy(
                    isSearching = false,
                    searchResults = fuzzyFiltered,
                    spellingCorrection = suggestedTitle,
                    errorMessage = e.message ?: "Search failed"
                ) }
            }
        }
    }

    private fun calculateSimilarity(query: String, target: String): Double {
        if (query == target) return 1.0
        if (query.isEmpty() || target.isEmpty()) return 0.0

        val s1 = query.lowercase().trim()
        val s2 = target.lowercase().trim()
        
        if (s1 == s2) return 1.0

        // 1. Levenshtein Ratio (Character-based precision)
        val levenshteinScore = getLevenshteinRatio(s1, s2)

        // 2. Token overlap (share of query words found in the target)
        val queryTokens = s1.split(" ").filter { it.length > 1 }
        val targetTokens = s2.split(" ").filter { it.length > 1 }
        
        var matchCount = 0
        queryTokens.forEach { queryToken ->
            if (targetTokens.contains(queryToken)) matchCount++
        }
        // This is the share of query words (longer than one character) found in the title. A query
        // made only of one-letter words gets 0 here, so its score rests on the Levenshtein part
        // alone.
        val tokenOverlapScore = if (queryTokens.isNotEmpty()) matchCount.toDouble() / queryTokens.size else 0.0

        // Weighting: token overlap counts more than the character-based ratio
        return (0.4 * levenshteinScore) + (0.6 * tokenOverlapScore)
    }

    private fun getLevenshteinRatio(s1: String, s2: String): Double {
        if (s1 == s2) return 1.0
        
        // Phonetic Check (Ignore vowels)
        val s1Consonants = s1.replace(Regex("[aeiou]"), "")
        val s2Consonants = s2.replace(Regex("[aeiou]"), "")
        // If the strings match once vowels are stripped, they score 0.98. The isNotEmpty guard
        // keeps two all-vowel strings from matching here.
        if (s1Consonants == s2Consonants && s1Consonants.isNotEmpty()) return 0.98

        // Prefix Check
        if (s2.startsWith(s1)) return 0.95
        
        // Weighted edit distance over a single rolling row. Insert and delete cost 2, a
        // vowel-for-vowel swap costs 1, and any other swap costs 2, so the worst distance is 2 *
        // maxLength. Example: "cat" vs "cot" gives distance 1, and the ratio is 1 - 1/6 ≈ 0.83.
        val costs = IntArray(s2.length + 1) { it * 2 }
        for (i in 1..s1.length) {
            costs[0] = i * 2
            // diagonal holds the cell (previous row, previous column) before costs[j] is
            // overwritten. Without it, the substitution branch would read a value already updated
            // for the current row.
            var diagonal = (i - 1) * 2
            for (j in 1..s2.length) {
                val char1 = s1[i-1]
                val char2 = s2[j-1]
                
                // If both characters are vowels, the substitution is a soft error
                val isVowel1 = "aeiou".contains(char1)
                val isVowel2 = "aeiou".contains(char2)
                val substitutionCost = if (char1 == char2) 0 else if (isVowel1 && isVowel2) 1 else 2
                
                val cellCost = min(
                    min(costs[j] + 2, costs[j-1] + 2), // deletion/insertion
                    diagonal + substitutionCost // substitution
                )
                diagonal = costs[j]
                costs[j] = cellCost
            }
        }
        val distance = costs[s2.length].toDouble()
        val maxLength = max(s1.length, s2.length)
        // The distance is divided by twice the longer length, because 2 is the highest
        // per-character cost. The coercion keeps the ratio inside [0, 1].
        return (1.0 - (distance / (maxLength * 2))).coerceIn(0.0, 1.0)
    }

    fun clearSearch() {
        searchJob?.cancel()
        loadMoreJob?.cancel()
        seenIds.clear()
        // Clearing returns to discover mode and rereads history. allAudios and isPaginationEnd are
        // left as they were.
        _searchState.update { 
            it.copy(
                searchQuery = "", 
                isSearching = false, 
                searchResults = emptyList(), 
                recentSearches = historyManager.getHistory(), 
                isDiscoverMode = true,
                selectedCategory = null
            ) 
        }
    }

    fun removeHistory() {
        historyManager.clearHistory()
        refreshHistory()
    }

    fun clearError() {
        _searchState.value = _searchState.value.copy(errorMessage = null)
    }
}
