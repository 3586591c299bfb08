package com.example.awaazadmain.ui

import android.app.Application
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.example.awaazadmain.data.local.SearchHistoryManager
import com.example.awaazadmain.data.model.AudioContent
import com.example.awaazadmain.data.repository.ContentRepository
import com.example.awaazadmain.ui.viewmodel.SearchViewModel
import com.example.awaazadmain.utils.PrefsManager
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.Seed

/** Catalog for the search tests: titles chosen for the similarity rules, playCount for trending. */
internal val SEARCH_SEED = """
{"content": [
 {"id":"s1","title":"Rain Sounds for Sleep","type":"wellness","url":"file:/a1","playCount":50,"createdAt":10,"isPlatformManaged":true},
 {"id":"s2","title":"Ocean Waves","type":"wellness","url":"file:/a2","playCount":40,"createdAt":9,"isPlatformManaged":true},
 {"id":"s3","title":"Midnight Library","type":"audiobook","url":"file:/a3","playCount":30,"createdAt":8,"isPlatformManaged":true},
 {"id":"s4","title":"Desert Song","type":"music","url":"file:/a4","playCount":90,"createdAt":7,"isPlatformManaged":true},
 {"id":"s5","title":"Tech Talk Daily","type":"podcast","url":"file:/a5","playCount":70,"createdAt":6,"isPlatformManaged":true},
 {"id":"s6","title":"River Story","type":"story","url":"file:/a6","playCount":20,"createdAt":5,"isPlatformManaged":true},
 {"id":"s7","title":"Rainy Day Mix","type":"song","url":"file:/a7","playCount":80,"createdAt":4,"isPlatformManaged":false},
 {"id":"s8","title":"Sleep With Rain","type":"wellness","url":"file:/a8","playCount":10,"createdAt":3,"isPlatformManaged":true}
],
"accounts": [{"email":"amna@example.com","password":"secret12","uid":"u1","displayName":"Amna","emailVerified":true}],
"users": [{"uid":"u1","displayName":"Amna","email":"amna@example.com","profileImageUrl":"","referralCode":"AMNA1","isPremium":false,"walletBalance":0}],
"signedIn": "amna@example.com"}
"""

/** m1..m25, music newer than every item of SEARCH_SEED: more than one page of 20. */
internal val MORE_MUSIC_SEED =
    """{"content":[${(1..25).joinToString { "{\"id\":\"m$it\",\"title\":\"Track $it\",\"type\":\"music\",\"url\":\"file:/m\",\"createdAt\":${100 + it}}" }}]}"""

/** Runs the main looper (fake clock included) until the condition holds; background work gets real time. */
internal fun settle(condition: () -> Boolean) {
    // The 5-second limit is wall-clock time. Each pass advances the looper's fake clock by 100 ms,
    // and the short sleep gives background threads real time.
    val end = System.currentTimeMillis() + 5000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in time" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(5)
    }
}

/** Settles until actual() equals expected, then asserts it (so a mismatch shows both values). */
internal fun <T> awaitEquals(expected: T, actual: () -> T) {
    // A timeout is swallowed here, so the assertion below reports expected and actual instead of
    // "condition not met in time".
    runCatching { settle { actual() == expected } }
    assertEquals(expected, actual())
}

@RunWith(RobolectricTestRunner::class)
class SearchViewModelTest {

    private val app: Application get() = RuntimeEnvironment.getApplication()
    private lateinit var vm: SearchViewModel

    @Before
    fun setUp() {
        Seed.reset()
        Seed.load(SEARCH_SEED)
        start()
    }

    private fun start() {
        vm = SearchViewModel(ContentRepository(), SearchHistoryManager(app), PrefsManager.getInstance(app))
        // Ready once trending is loaded and no search is running.
        settle { vm.searchState.value.trendingSearches.isNotEmpty() && !vm.searchState.value.isSearching }
        // Past the debounce of the initial empty query, whose clearSearch would reset a category.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    /**
     * Gives the size of the list the current mode pages: allAudios in discover mode, searchResults
     * otherwise.
     */
    private fun nextPage(): Int {
        vm.loadMoreDiscover()
        settle { !vm.searchState.value.isLoadMoreLoading }
        return vm.searchState.value.let { if (it.isDiscoverMode) it.allAudios else it.searchResults }.size
    }

    private fun search(query: String): Pair<List<String>, String?> {
        vm.onQueryChanged(query)
        // Waits for the state to carry this query, so results of the previous query are never
        // read.
        settle { vm.searchState.value.searchQuery == query && !vm.searchState.value.isSearching }
        val state = vm.searchState.value
        return state.searchResults.map { it.id } to state.spellingCorrection
    }

    @Test
    fun fuzzyMatchesComeFirstByScoreThenRepositoryPrefixMatches() {
        // "rain" is a prefix of s1 (0.98) and a word of s8 (0.71); s7 is outside the catalog
        // (not platform-managed) and comes only from the repository's title prefix search.
        assertEquals(listOf("s1", "s8", "s7") to null, search("Rain"))
    }

    @Test
    fun suggestionOnlyBetweenThresholds() {
        // Every word found in a longer title: 0.79, offered as "Did you mean".
        assertEquals(listOf("s1", "s8") to "Rain Sounds for Sleep", search("rain sleep"))
        // Exact title scores 1.0: already matched, no suggestion.
        assertEquals(listOf("s2") to null, search("ocean waves"))
        // A misspelt word: 0.63, listed (> 0.45) but no suggestion (<= 0.7).
        assertEquals(listOf("s3") to null, search("midnite library"))
        // Nothing above the thresholds gives an empty list and no suggestion.
        assertEquals(emptyList<String>() to null, search("zzz qqq"))
    }

    @Test
    fun categoryResolvesToContentTabTypes() {
        fun category(name: String): Set<String> {
            vm.filterByCategory(name)
            settle { !vm.searchState.value.isSearching }
            return vm.searchState.value.searchResults.map { it.id }.toSet()
        }
        // "music" covers both the music and the song types.
        assertEquals(setOf("s4", "s7"), category("music"))
        assertEquals(setOf("s6"), category("story"))
        // Trending lists all 8 items, of every type.
        assertEquals(8, category("Trending").size)
        // An unknown category gives no results.
        assertEquals(emptySet<String>(), category("jazz"))
    }

    @Test
    fun categoryPagesGoOnAfterDiscoverPagingAndTrendingPagesAreUnfiltered() {
        Seed.load(MORE_MUSIC_SEED)
        // Rebuilt so the first load already includes the 25 extra tracks: 33 items in all.
        start()
        assertEquals(33, nextPage()) // discover: 20 + 13, all of them seen now
        // "Songs" resolves to the same types as "music".
        vm.filterByCategory("Songs")
        settle { !vm.searchState.value.isSearching }
        assertEquals(27, nextPage()) // 20 + m5..m1, Desert Song, Rainy Day Mix
        // Lower case is accepted like "Trending".
        vm.filterByCategory("trending")
        settle { !vm.searchState.value.isSearching }
        assertEquals(33, nextPage()) // 30 + the 3 oldest, of any type
    }

    @Test
    fun aPageOfOnlyShownItemsEndsDiscoverPagingAndItsSpinner() {
        // Wellness first: the page ends with s7, and the only item after s7 (s8) is shown.
        PrefsManager.getInstance(app).saveLastListened(AudioContent(id = "s8", type = "wellness"), 0L)
        // Rebuilt so the saved wellness item decides the order from the first load on.
        start()
        assertEquals(listOf("s1", "s2", "s8", "s3", "s4", "s5", "s6", "s7"), vm.searchState.value.allAudios.map { it.id })
        // Still 8: the page adds nothing new, so paging ends.
        assertEquals(8, nextPage())
        assertTrue(vm.searchState.value.isPaginationEnd)
    }

    @Test
    fun historyIsNewestFirstWithoutDuplicatesAndBounded() {
        val history = SearchHistoryManager(app)
        (1..12).forEach { history.saveQuery("query $it") }
        // Differs from "query 5" only in case. It replaces the old entry and moves to the top with
        // the new casing.
        history.saveQuery("Query 5")
        val saved = history.getHistory()
        // 13 saves, but the history keeps at most 10.
        assertEquals(10, saved.size)
        assertEquals(listOf("Query 5", "query 12", "query 11"), saved.take(3))
        assertEquals(1, saved.count { it.equals("query 5", ignoreCase = true) })
        history.clearHistory()
        assertEquals(emptyList<String>(), history.getHistory())
    }
}
