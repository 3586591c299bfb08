/*
 * Checks ContentRepository's paging and section flows against six seeded items whose createdAt and
 * playCount values fix every expected order. Each repository call goes through onMainLooper, which
 * starts the suspend call on an unconfined coroutine and then drains the main looper so the queued
 * task callbacks resume it before the result is read. setUp resets the seed and reloads the same
 * documents before each test, so no test sees another's data.
 */
package com.example.awaazadmain.data.repository

import android.os.Looper
import com.example.awaazadmain.data.model.AudioContent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.Seed

@RunWith(RobolectricTestRunner::class)
class ContentRepositoryTest {

    private val repo = ContentRepository()

    @Before
    fun setUp() {
        Seed.reset()
        // createdAt gives the newest-first order c6..c1; playCount the trending order c2 c4 c6 c5 c3 c1.
        Seed.load("""{"content": [
            {"id":"c1","title":"One","type":"music","url":"u","createdAt":1,"playCount":5},
            {"id":"c2","title":"Two","type":"podcast","url":"u","createdAt":2,"playCount":50},
            {"id":"c3","title":"Three","type":"story","url":"u","createdAt":3,"playCount":10},
            {"id":"c4","title":"Four","type":"music","url":"u","createdAt":4,"playCount":40},
            {"id":"c5","title":"Five","type":"podcast","url":"u","createdAt":5,"playCount":20},
            {"id":"c6","title":"Six","type":"wellness","url":"u","createdAt":6,"playCount":30}]}""")
    }

    private fun ids(items: List<AudioContent>?) = items.orEmpty().map { it.id }

    private fun page(size: Long, cursor: String? = null, types: List<String>? = null, interests: List<String>? = null) =
        ids(onMainLooper { repo.getPaginatedContent(size, cursor, types, interests) })

    /** Tasks and snapshots are delivered on the main looper, as the SDK does. */
    private fun <T> onMainLooper(block: suspend () -> T): T? {
        // Stays null if the block has not finished once the looper is drained; ids turns that null
        // into an empty list, so a stalled call fails as a list mismatch rather than an exception.
        var value: T? = null
        // Dispatchers.Unconfined runs the block on this thread up to its first suspension, so the
        // query is already issued when idle() runs.
        CoroutineScope(Dispatchers.Unconfined).launch { value = block() }
        shadowOf(Looper.getMainLooper()).idle()
        return value
    }

    private fun <T> firstOf(flow: Flow<T>): T? = onMainLooper { flow.first() }

    @Test
    fun pagesFollowTheCursorFilterTypesAndRankInterestsFirst() {
        assertEquals(listOf("c6", "c5"), page(2))
        assertEquals(listOf("c4", "c3"), page(2, cursor = "c5"))
        // A cursor that is no document (a skeleton placeholder) starts again from the top.
        assertEquals(listOf("c6", "c5"), page(2, cursor = "SKELETON_3"))
        // After c5 only c4..c1 remain; c3 is a story, so the music and podcast filter leaves c4,
        // c2, c1 in newest-first order.
        assertEquals(listOf("c4", "c2", "c1"), page(10, cursor = "c5", types = listOf("music", "podcast")))
        // Interest types first, in the interests' order; the rest keep newest-first.
        assertEquals(listOf("c3", "c4", "c1", "c6", "c5", "c2"), page(10, interests = listOf("story", "music")))
    }

    @Test
    fun sectionsAreOrderedByPlaysAndByDate() {
        // Plays descending: c2 50, c4 40, c6 30, c5 20, c3 10, c1 5.
        assertEquals(listOf("c2", "c4", "c6", "c5", "c3", "c1"), ids(firstOf(repo.getTrendingContent())))
        assertEquals(listOf("c6", "c5", "c4", "c3", "c2", "c1"), ids(firstOf(repo.getNewReleases())))
        // Only c2 and c5 are podcasts, ranked by plays, 50 before 20; an empty type list falls
        // back to the full play ranking.
        assertEquals(listOf("c2", "c5"), ids(firstOf(repo.getRecommendedContent(listOf("podcast")))))
        assertEquals(listOf("c2", "c4", "c6", "c5", "c3", "c1"), ids(firstOf(repo.getRecommendedContent(emptyList()))))
        assertEquals("Four", firstOf(repo.getContentById("c4"))?.title)
    }
}
