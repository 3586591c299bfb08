package com.example.awaazadmain.ui.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import coil.Coil
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.size.Precision
import com.example.awaazadmain.data.model.AudioContent
import com.example.awaazadmain.data.repository.ContentRepository
import com.example.awaazadmain.ui.state.ContentTab
import com.example.awaazadmain.ui.state.HomeScreenState
import com.example.awaazadmain.utils.PrefsManager
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HomeViewModel(
    private val application: Application,
    private val contentRepository: ContentRepository
) : ViewModel() {

    companion object {
        private const val TAG = "HomeViewModel"
        private const val STABLE_PAGE_SIZE = 50L
    }
    private var loadMoreJob: Job? = null
    private var tabJob: Job? = null

    private val gson: Gson = Gson()
    private val prefs: PrefsManager = PrefsManager.getInstance(application)

    private val _homeState = MutableStateFlow(
        HomeScreenState(
            isLoading = true
        )
    )
    val homeState: StateFlow<HomeScreenState> = _homeState.asStateFlow()

    /**
     * Reads a fresh PrefsManager from the passed Application rather than the class field; the
     * collected flow may keep updating lastPlayed for the life of the scope.
     */
    fun loadLastPlayed(application: Application) {
        val prefs = PrefsManager.getInstance(application)
        val lastPlayed = prefs.getLastListened()
        if (lastPlayed != null) {
            viewModelScope.launch {
                try {
                    contentRepository.getContentById(lastPlayed.id).collect { content ->
                        _homeState.update {
                            it.copy(
                                lastPlayedContent = content,
                                lastPlayedPositionMs = lastPlayed.positionMs,
                                lastPlayedDurationMs = lastPlayed.durationMs
                            )
                        }

                        // Refresh the saved last-listened data when the online content differs
                        if (content != null) {
                            // The saved entry is rewritten only when it is still this item and the
                            // playable or cover URL changed, keeping the position saved by now.
                            val saved = prefs.getLastListened()
                            if (saved?.id == content.id && (content.url != saved.url || content.coverUrl != saved.coverUrl)) {
                                prefs.saveLastListened(content, saved.positionMs)
                            }
                        }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error loading last played content", e)
                }
            }
        }
    }

    init {
        loadCache()
        // Fetch fresh content from the repository
        loadHomeContent()
    }

    // Track seen IDs for the current feed sequence
    private val seenIds = mutableSetOf<String>()

    private fun loadCache() {
        // loadCache and loadHomeContent both start from init; the skeleton update runs
        // synchronously, so a cached state read later on IO can overwrite the skeleton list.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val cachedJson = prefs.getString("home_feed_cache", "")
                if (!cachedJson.isNullOrBlank()) {
                    // The cached state is Discover content, so the tab and the load-more flag are
                    // reset to match it; it is marked cached until a fresh section arrives.
                    val state = gson.fromJson(cachedJson, HomeScreenState::class.java)
                    if (state != null) {
                        _homeState.update {
                            state.copy(
                                isLoading = true, // Still loading fresh data
                                isCached = true, // Mark as cached content
                                selectedTab = ContentTab.DISCOVER,
                                isLoadMoreLoading = false
                            )
                        }
                        Log.d(TAG, "Loaded Home Feed from cache")
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to load home cache", e)
            }
        }
    }

    private fun saveCache(state: HomeScreenState) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val json = gson.toJson(state)
                prefs.saveString("home_feed_cache", json)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to save home cache", e)
            }
        }
    }

    private fun loadHomeContent() {
        // Show skeleton while loading
        val skeletonList = createSkeletonList(10)
        // Skeletons replace allContent immediately, including any cached list loaded from disk,
        // until the paginated fetch returns.
        _homeState.update { 
            it.copy(
                isLoading = false, 
                allContent = skeletonList,
                errorMessage = null
            )
        }

        viewModelScope.launch {
            try {
                // Load each section independently so content shows as soon as it arrives
                
                // 1. Trending Content - Load independently
                launch {
                    try {
                        contentRepository.getTrendingContent().collect { trending ->
                            Log.d(TAG, "Got trending content: ${trending.size} items")
                            _homeState.update {
                                it.copy(
                                    isLoading = false,
                                    isCached = false,
                                    heroBento = trending.shuffled().firstOrNull(),
                                    trendingContent = trending
                                )
                            }
                            preloadImages(trending.take(6))
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "Error loading trending", e)
                    }
                }

                // 2. New Releases - Load independently
                launch {
                    try {
                        contentRepository.getNewReleases().collect { newRel ->
                            Log.d(TAG, "Got new releases: ${newRel.size} items")
                            _homeState.update {
                                it.copy(
                                    isLoading = false,
                                    isCached = false,
                                    newReleases = newRel
                                )
                            }
                            preloadImages(newRel.take(6))
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "Error loading new releases", e)
                    }
                }

                // 3. Recommended (Personalized) - Load independently
                launch {
                    try {
                        // Personalized recommendations from the user's top interests
                        val currentUserInterests = prefs.getTopInterests()
                        contentRepository.getRecommendedContent(currentUserInterests).collect { rec ->
                            Log.d(TAG, "Got personalized recommended content: ${rec.size} items")
                            _homeState.update {
                                it.copy(
                                    isLoading = false,
                                    isCached = false,
                                    recommendedContent = rec
                                )
                            }
                            preloadImages(rec.take(6))
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "Error loading recommended", e)
                    }
                }

                // 4. Paginated Content (for "All Content" section) - Initial fetch
                launch {
                    try {
                        // Use the user's top interests for the initial Discover fetch
                        val userInterests = prefs.getTopInterests()
                        
                        // Initial load is always "Discover", so no type filter is passed
                        val content = contentRepository.getPaginatedContent(
                            pageSize = 30L,
                            interests = userInterests
                        )
                        Log.d(TAG, "Got paginated content: ${content.size} items")
                        
                        // Populate seenIds to prevent duplicate cards during pagination
                        seenIds.clear()
                        seenIds.addAll(content.map { it.id })

                        _homeState.update {
                            it.copy(
                                isLoading = false,
                                isCached = false, // Fresh content now
                                allContent = content,
                                isPaginationEnd = content.isEmpty()
                            )
                        }
                        
                        // Save the fully populated state to disk cache
                        val currentState: HomeScreenState = _homeState.value
                        // The cache is written once, when the paginated section lands, so it holds
                        // whatever other sections had arrived by then.
                        saveCache(currentState)
                        
                        // Preload paginated content images in background
                        preloadImages(content.take(20))

                        // Background preloading of all visible items
                        viewModelScope.launch {
                            // Deferred so the first visible covers queued above get network and
                            // decode time before the larger batch.
                            delay(2000) // Wait 2s before preloading the rest
                            // Uses the snapshot taken before the delay, so trending or new-release
                            // lists that arrive later are not included in this pass.
                            val allActive = currentState.trendingContent + currentState.newReleases + content
                            preloadImages(allActive.distinctBy { it.id })
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "Error loading paginated content", e)
                        _homeState.update {
                            it.copy(isLoading = false)
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error in loadHomeContent", e)
                _homeState.value = _homeState.value.copy(
                    isLoading = false,
                    errorMessage = e.message ?: "Failed to load content"
                )
            }
        }
    }

    /**
     * Helper to preload images into Coil cache for instant display
     */
    private fun preloadImages(items: List<AudioContent>) {
        if (items.isEmpty()) return
        viewModelScope.launch(Dispatchers.IO) {
            val imageLoader = Coil.imageLoader(application)
            // Requests are only enqueued; Coil loads them asynchronously, so this returns before
            // any image is cached.
            items.forEach { item ->
                val url = item.coverUrl
                if (!url.isNullOrBlank()) {
                    val request = ImageRequest.Builder(application)
                        .data(url)
                        .size(400) // Cache at a reasonable small size
                        .precision(Precision.INEXACT)
                        .memoryCachePolicy(CachePolicy.ENABLED)
                        .diskCachePolicy(CachePolicy.ENABLED)
                        .build()
                    imageLoader.enqueue(request)
                }
            }
        }
    }

    /**
     * Loads the first page of content for the given tab
     */
    private fun loadContentForTab(tab: ContentTab) {
        // Only the latest tab selection may write allContent; cancelling the previous tab job and
        // any load-more in flight stops an earlier tab's items from reaching the new one.
        tabJob?.cancel()
        loadMoreJob?.cancel()
        val skeletonList = createSkeletonList(10)
        // isLoading stays false while skeletons are shown; loadMoreContent skips the skeleton list
        // itself.
        _homeState.update { it.copy(isLoading = false, allContent = skeletonList, isPaginationEnd = false) }
        
        tabJob = viewModelScope.launch {
            try {
                Log.d(TAG, "Loading personalized paginated content for tab: $tab")
                
                // For DISCOVER, pass no type filter so all content types are fetched,
                // together with the user's top interests.
                val typeFilters = if (tab == ContentTab.DISCOVER) null else tab.firestoreTypes
                // Interests are only passed for Discover; typed tabs are filtered by type alone.
                val userInterests = if (tab == ContentTab.DISCOVER) prefs.getTopInterests() else null
                
                val paginated = contentRepository.getPaginatedContent(STABLE_PAGE_SIZE, null, typeFilters, userInterests)
                
                // Final safety filter
                val safeItems = paginated.filter { it.isPlatformManaged }
                
                Log.d(TAG, "Got ${safeItems.size} items for tab: $tab (Personalized: ${userInterests != null})")
                
                // seenIds is reset per tab so ids from another tab's feed do not suppress items
                // here.
                seenIds.clear()
                seenIds.addAll(safeItems.map { it.id })
                
                _homeState.value = _homeState.value.copy(
                    isLoading = false,
                    allContent = safeItems,
                    isPaginationEnd = safeItems.isEmpty()
                )
            } catch (e: Exception) {
                Log.e(TAG, "Error loading tab content", e)
                _homeState.value = _homeState.value.copy(
                    isLoading = false,
                    errorMessage = e.message ?: "Failed to load tab content"
                )
            }
        }
    }

    fun loadMoreContent() {
        val currentState = _homeState.value
        // Calls while a page or the first load is in flight are ignored, so scroll events firing
        // repeatedly do not start parallel fetches with the same cursor.
        if (currentState.isLoadMoreLoading || currentState.isLoading) return
        if (loadMoreJob?.isActive == true) return
        // Placeholders are no page to continue from; the first page is still on its way.
        if (currentState.allContent.lastOrNull()?.id?.startsWith("SKELETON_") == true) return

        // After a cursor end, lastId is null so the next fetch restarts from the top of the feed;
        // otherwise it continues after the last shown item.
        val lastId = if (currentState.isPaginationEnd) null else currentState.allContent.lastOrNull()?.id

        // Filter by type based on selected tab
        val typeFilters = if (currentState.selectedTab == ContentTab.DISCOVER) {
            null // Intentionally fetch ALL managed content (mixed) for exploration
        } else {
            currentState.selectedTab.firestoreTypes
        }

        // isPaginationEnd is cleared here, before the fetch, so a failed request leaves it false
        // and the next call pages from lastId again rather than restarting.
        _homeState.update { it.copy(isLoadMoreLoading = true, isPaginationEnd = false) }
        loadMoreJob = viewModelScope.launch {
            try {
                // Use the user's top interests for load-more fetches on the Discover tab
                val userInterests = if (currentState.selectedTab == ContentTab.DISCOVER) {
                    try { prefs.getTopInterests() } catch (e: Exception) { null }
                } else null

                val moreContent = contentRepository.getPaginatedContent(STABLE_PAGE_SIZE, lastId, typeFilters, userInterests)
                
                if (moreContent.isNotEmpty()) {
                    // Deduplicate from the fetched batch first
                    val unique = moreContent.distinctBy { it.id }
                    
                    // Filter out anything already in our seenIds set
                    val uniqueToSession = unique.filter { it.id !in seenIds }
                    
                    // When a whole batch repeats already-seen ids, the end flag is set and the
                    // recursive call below restarts from the top. If lastId was already null, the
                    // batch is appended empty and recursion stops.
                    if (uniqueToSession.isEmpty() && lastId != null) {
                        // Entire batch was already seen: mark the end and request more
                        _homeState.update { it.copy(isLoadMoreLoading = false, isPaginationEnd = true) }
                        // This job no longer counts as in flight, so the recursion passes the guards;
                        // loadMoreJob is replaced by the new launch.
                        loadMoreJob = null
                        loadMoreContent()
                        return@launch
                    }

                    seenIds.addAll(uniqueToSession.map { it.id })

                    _homeState.update {
                        it.copy(
                            isLoadMoreLoading = false,
                            allContent = (it.allContent + uniqueToSession).distinctBy { item -> item.id },
                            isPaginationEnd = false
                        )
                    }
                } else {
                    // Cursor end reached
                    _homeState.update { it.copy(isLoadMoreLoading = false, isPaginationEnd = true) }
                    
                    // Infinite scroll reset: start from the top again
                    seenIds.clear()
                    // The short pause keeps an empty collection from re-querying the repository in
                    // a tight loop; with an empty source this still repeats every half second
                    // while the scope is alive.
                    delay(500)
                    loadMoreContent() // lastId will be null since pagination end is set
                }
            } catch (e: Exception) {
                Log.e(TAG, "Load more failed", e)
                _homeState.update { it.copy(isLoadMoreLoading = false) }
            }
        }
    }

    fun selectTab(tab: ContentTab) {
        Log.d(TAG, "selectTab: $tab")
        _homeState.value = _homeState.value.copy(
            selectedTab = tab
        )
        loadContentForTab(tab)
    }

    /**
     * Filter content by category (called from onCategoryClick row)
     */
    fun filterByCategory(category: String) {
        Log.d(TAG, "filterByCategory: $category")
        // Unknown category names fall back to the Audiobooks tab; "discover" reloads the full home
        // feed instead of switching tabs.
        val tab = when (category.lowercase()) {
            "discover" -> {
                _homeState.update { it.copy(selectedTab = ContentTab.DISCOVER) }
                refreshContent()
                return
            }
            "music", "song", "songs" -> ContentTab.MUSIC
            "stories", "story" -> ContentTab.STORIES
            "podcasts", "podcast" -> ContentTab.PODCASTS
            "islamic" -> ContentTab.ISLAMIC
            "audiobooks", "audiobook" -> ContentTab.AUDIOBOOKS
            "wellness" -> ContentTab.WELLNESS
            else -> ContentTab.AUDIOBOOKS
        }
        selectTab(tab)
    }

    /**
     * Create skeleton placeholder list for loading states
     */
    private fun createSkeletonList(count: Int = 8): List<AudioContent> {
        // Ids are SKELETON_1 to SKELETON_count, unique within the list so distinctBy on id keeps
        // every placeholder.
        return (1..count).map { index ->
            AudioContent(
                id = "SKELETON_$index"
            )
        }
    }

    fun refreshContent() {
        loadHomeContent()
    }
}
