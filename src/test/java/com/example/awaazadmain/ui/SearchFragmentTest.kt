/*
 * Robolectric tests of the search screen: each test seeds the catalog, opens MainActivity on the
 * search tab, works the real views, and waits with settle or awaitEquals until the looper work and
 * background work have finished. setUp must seed before openSearch builds the activity, and any
 * history has to be stored before that. SearchViewModelTest checks the same ranking and paging
 * rules at the view model level. These tests check what reaches the screen: highlights,
 * suggestions, history, trending cards, category paging and the voice sheet.
 */
package com.example.awaazadmain.ui

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.speech.SpeechRecognizer
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.example.awaazadmain.R
import com.example.awaazadmain.data.local.SearchHistoryManager
import com.example.awaazadmain.data.model.AudioContent
import com.example.awaazadmain.ui.activity.MainActivity
import com.example.awaazadmain.ui.activity.PlayerActivity
import com.example.awaazadmain.ui.adapter.ContentAdapter
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import standin.Seed

@RunWith(RobolectricTestRunner::class)
class SearchFragmentTest {

    /**
     * Read again on each use, so it always gives the application of the running test.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity
    private lateinit var root: View

    @Before
    fun setUp() {
        // Reset first so content, accounts and history from an earlier test cannot leak in;
        // SEARCH_SEED also names a signed-in account.
        Seed.reset()
        Seed.load(SEARCH_SEED)
    }

    private fun openSearch(historyNewestFirst: List<String> = emptyList()) {
        // saveQuery puts each new query first, so saving in reverse keeps the given order: ["ocean
        // waves","desert"] saves "desert" and then "ocean waves".
        historyNewestFirst.reversed().forEach { SearchHistoryManager(app).saveQuery(it) }
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Tab 1 is the search fragment, tagged "fragment_1"; its view exists only after the main
        // looper has run the fragment transaction.
        activity.selectTab(1)
        settle { activity.supportFragmentManager.findFragmentByTag("fragment_1")?.view != null }
        root = activity.supportFragmentManager.findFragmentByTag("fragment_1")!!.requireView()
        // Five trending cards come from the eight seeded items; waiting for them means the first
        // catalog load has finished.
        settle { trendingIds().size == 5 && v<View>(R.id.searchScrollView).isVisible }
        // Past the debounce of the initial empty query, which would reset a category tapped sooner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    private fun <T : View> v(id: Int): T = root.findViewById(id)
    private fun field() = v<EditText>(R.id.etSearch)
    /**
     * Only the children the RecyclerView has attached, not every item in its adapter.
     */
    private fun rows(id: Int): List<View> = v<RecyclerView>(id).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
    private fun titles() = rows(R.id.rvSearchGrid).map { it.findViewById<TextView>(R.id.tvTitle).text.toString() }
    /**
     * Reads the adapter's submitted list, not the views, so it also holds cards that were never
     * laid out.
     */
    private fun trendingIds() =
        (v<RecyclerView>(R.id.rvTrendingSearches).adapter as ContentAdapter).currentList.map { (it as AudioContent).id }
    /**
     * Null once the voice sheet is dismissed, which the voice test waits for.
     */
    private fun voiceSheet(): Fragment? = activity.supportFragmentManager.findFragmentByTag("VoiceSearch")

    @Test
    fun typingSearchesAfterDebounceWithSuggestionEmptyStateAndHistory() {
        openSearch()
        field().setText("Rain")
        // Fuzzy matches come first by score (s1, then s8), then the repository's prefix match s7.
        awaitEquals(listOf("Rain Sounds for Sleep", "Sleep With Rain", "Rainy Day Mix")) { titles() }
        val firstTitle = rows(R.id.rvSearchGrid)[0].findViewById<TextView>(R.id.tvTitle).text as Spanned
        // Exactly one coloured span: the matched term "Rain" in the title.
        assertEquals(1, firstTitle.getSpans(0, firstTitle.length, ForegroundColorSpan::class.java).size)
        assertFalse(v<View>(R.id.spellingSuggestionLayout).isVisible)

        field().setText("rain sleep")
        // "rain sleep" scores between the two thresholds, so the full title is offered as "Did you
        // mean".
        awaitEquals("Rain Sounds for Sleep") { v<TextView>(R.id.tvSpellingCorrection).text.toString() }
        assertTrue(v<View>(R.id.spellingSuggestionLayout).isVisible)
        // Tapping the suggestion replaces the field text, which starts a new search for the exact
        // title.
        v<View>(R.id.tvSpellingCorrection).performClick()
        assertEquals("Rain Sounds for Sleep", field().text.toString())
        awaitEquals(listOf("Rain Sounds for Sleep")) { titles() }
        // The card stays, and its highlight follows the new term over the whole title.
        awaitEquals(21) {
            (rows(R.id.rvSearchGrid)[0].findViewById<TextView>(R.id.tvTitle).text as? Spanned)
                ?.let { t -> t.getSpans(0, t.length, ForegroundColorSpan::class.java).singleOrNull()?.let(t::getSpanEnd) }
        }

        field().setText("zzz qqq")
        // No title comes near "zzz qqq", so the empty state shows.
        settle { v<View>(R.id.emptyStateLayout).isVisible }
        field().setText("")
        // Clearing the field goes back to browsing rather than searching for an empty string.
        settle { v<View>(R.id.browseAllLayout).isVisible && !v<View>(R.id.resultsHeaderLayout).isVisible }
        // Each completed query is saved, newest first; the empty query is not.
        assertEquals(listOf("zzz qqq", "Rain Sounds for Sleep", "rain sleep", "Rain"), SearchHistoryManager(app).getHistory())
    }

    @Test
    fun focusedEmptyFieldShowsHistoryTapSearchesAndClearEmpties() {
        openSearch(historyNewestFirst = listOf("ocean waves", "desert"))
        // Recent searches show only while the empty field has focus.
        assertFalse(v<View>(R.id.recentSearchLayout).isVisible)
        field().requestFocus()
        assertTrue(v<View>(R.id.recentSearchLayout).isVisible)
        awaitEquals(listOf("ocean waves", "desert")) { rows(R.id.rvRecentSearches).map { (it as TextView).text.toString() } }

        // Tapping a recent search fills the field and runs that search.
        rows(R.id.rvRecentSearches)[0].performClick()
        assertEquals("ocean waves", field().text.toString())
        awaitEquals(listOf("Ocean Waves")) { titles() }
        field().setText("")
        settle { v<View>(R.id.recentSearchLayout).isVisible }
        // Clearing empties both the list on screen and the stored history.
        v<View>(R.id.btnClearHistory).performClick()
        settle { !v<View>(R.id.recentSearchLayout).isVisible }
        assertEquals(emptyList<String>(), SearchHistoryManager(app).getHistory())
    }

    @Test
    fun trendingCardsAreTheMostPlayedAndTappingOnePlaysIt() {
        openSearch()
        // Top five by playCount: 90, 80, 70, 50, 40; s7 is included even though it is not
        // platform-managed.
        assertEquals(listOf("s4", "s7", "s5", "s1", "s2"), trendingIds())
        rows(R.id.rvTrendingSearches)[0].performClick()
        // Drains started intents until the PlayerActivity one; nextStartedActivity gives null when
        // none are left, which ends the sequence so first() throws.
        val started = generateSequence { shadowOf(activity).nextStartedActivity }
            .first { it.component?.className == PlayerActivity::class.java.name }
        assertEquals("s4", (started.getSerializableExtra("content") as AudioContent).id)
    }

    @Test
    fun categoryCardListsItsTypesAndBackReturnsToBrowsing() {
        openSearch()
        rows(R.id.rvCategoryGrid)[0].performClick() // Songs: ContentTab.MUSIC types music + song
        // Compared as a set because the order of the category results is not part of the check.
        awaitEquals(setOf("Desert Song", "Rainy Day Mix")) { titles().toSet() }
        assertFalse(v<View>(R.id.browseAllLayout).isVisible)

        v<View>(R.id.btnResultsBackRight).performClick()
        settle { v<View>(R.id.browseAllLayout).isVisible && !v<View>(R.id.resultsHeaderLayout).isVisible }
    }

    @Test
    fun scrollingNearTheEndOfCategoryResultsLoadsTheNextPage() {
        // Adds 25 music items to SEARCH_SEED, so the Songs category has 27 items and more than one
        // page of 20.
        Seed.load(MORE_MUSIC_SEED)
        openSearch()
        rows(R.id.rvCategoryGrid)[0].performClick()
        awaitEquals(20) { titles().size }
        val scroll = v<NestedScrollView>(R.id.searchScrollView)
        // Scrolling to the bottom of the content asks for the next page.
        scroll.scrollTo(0, scroll.getChildAt(0).height)
        awaitEquals(27) { titles().size } // 25 + Desert Song + Rainy Day Mix
    }

    @Test
    fun voiceSearchReportsNoMatchThenFillsTheFieldWithTheFirstResult() {
        openSearch()
        // With the permission already granted, the sheet starts listening without asking.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        v<View>(R.id.btnVoiceSearch).performClick()
        settle { voiceSheet()?.view != null }
        // The recognizer the sheet created; the test drives its callbacks directly.
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        val status = voiceSheet()!!.requireView().findViewById<TextView>(R.id.tvVoiceStatus)

        // A no-match error is shown on the sheet, and the sheet stays open for another try.
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
        assertEquals("Nothing recognised, try again", status.text.toString())

        // Only the first recognised phrase is used.
        recognizer.triggerOnResults(Bundle().apply {
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("ocean waves", "ocean wave"))
        })
        assertEquals("ocean waves", field().text.toString())
        awaitEquals(listOf("Ocean Waves")) { titles() }
        settle { voiceSheet() == null }
    }

    @Test
    fun refusedMicrophonePermissionIsShownOnTheSheet() {
        openSearch()
        // The permission is not granted, so opening the sheet requests it from the activity.
        v<View>(R.id.btnVoiceSearch).performClick()
        settle { voiceSheet()?.view != null }
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())

        // Feeds the refusal back through the activity, as the system would.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val status = voiceSheet()!!.requireView().findViewById<TextView>(R.id.tvVoiceStatus)
        awaitEquals("Microphone permission denied") { status.text.toString() }
    }
}
