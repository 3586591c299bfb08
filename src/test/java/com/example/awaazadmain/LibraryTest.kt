/*
 * Checks the Library tab end to end under Robolectric: the empty screen, the mapping from media3
 * downloads to library rows, and a long-pressed Home card downloaded with visible progress from a
 * local AudioServer, then played from the download once the server is closed. Each test starts and
 * ends with Host.reset, since the player, caches and download manager live for the process.
 */
package com.example.awaazadmain

import android.net.Uri
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadProgress
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.recyclerview.widget.RecyclerView
import com.example.awaazadmain.data.model.AudioContent
import com.example.awaazadmain.ui.activity.MainActivity
import com.example.awaazadmain.ui.activity.PlayerActivity
import com.example.awaazadmain.ui.adapter.ContentAdapter
import com.example.awaazadmain.ui.bottomsheet.CurateBottomSheet
import com.example.awaazadmain.ui.fragment.LibraryFragment.Companion.toLibraryItem
import com.example.awaazadmain.ui.service.AwaazDownloadService
import com.example.awaazadmain.ui.state.LibraryItemUiState
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.Seed

@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    private val server = AudioServer()

    @Before fun setUp() = Host.reset()

    /**
     * The server closes before the reset; close releases a held response first, so no server
     * thread stays blocked.
     */
    @After fun tearDown() {
        server.close()
        Host.reset()
    }

    private fun openLibrary(main: MainActivity): View {
        // Tab 2 is the Library; its fragment is found by the tag fragment_2 once the looper has
        // run the transaction.
        main.selectTab(2)
        Host.idle()
        return main.supportFragmentManager.findFragmentByTag("fragment_2")!!.requireView()
    }

    @Test
    fun emptyLibrarySaysSo() {
        val library = openLibrary(Host.startMain())
        assertEquals(View.VISIBLE, library.findViewById<View>(R.id.emptyLibraryLayout).visibility)
        assertEquals(View.GONE, library.findViewById<View>(R.id.rvLibraryContent).visibility)
    }

    @Test
    fun downloadStateAndProgressMapToLibraryItems() {
        val content = AudioContent(id = "b1", title = "Book", author = "Ann", coverUrl = "c.png", type = "audiobook")
        val request = DownloadRequest.Builder("b1", Uri.parse("http://127.0.0.1/b1.wav"))
            .setData(Gson().toJson(content).toByteArray()).build()
        // Builds a Download at the given state with only its percentage set; the total length
        // stays unknown.
        fun item(state: Int, percent: Float) = Download(request, state, 0, 0, C.LENGTH_UNSET.toLong(), 0, 0,
            DownloadProgress().apply { percentDownloaded = percent }).toLibraryItem()
        // Unknown percent while queued gives 0, 42.7 percent while downloading gives 42, and a
        // completed download with unknown percent gives 100.
        assertEquals(LibraryItemUiState("b1", "Book", "Ann", "c.png", 0, Download.STATE_QUEUED), item(Download.STATE_QUEUED, C.PERCENTAGE_UNSET.toFloat()))
        assertEquals(42, item(Download.STATE_DOWNLOADING, 42.7f).progress)
        assertEquals(100, item(Download.STATE_COMPLETED, C.PERCENTAGE_UNSET.toFloat()).progress)
    }

    @Test
    fun curatedItemDownloadsWithProgressAndPlaysOffline() {
        Seed.load("""{"content": [${Gson().toJson(server.item("b1", "audiobook", 5))}]}""")
        val main = Host.startMain()
        val trending = main.findViewById<RecyclerView>(R.id.rvTrendingPodcasts)
        // The trending row fills asynchronously, so the clock runs until it holds only b1.
        Host.waitUntil { (trending.adapter as ContentAdapter).currentList.map { (it as AudioContent).id } == listOf("b1") }
        Host.card(trending, 0).performLongClick()
        Host.idle()
        val sheet = (main.supportFragmentManager.findFragmentByTag("CurateBottomSheet") as CurateBottomSheet).requireView()
        assertEquals("Title b1", sheet.findViewById<TextView>(R.id.tvPreviewTitle).text.toString())
        assertEquals("Author b1", sheet.findViewById<TextView>(R.id.tvPreviewMeta).text.toString())

        // Each response now stops halfway, so the library row can be seen between 1 and 99
        // percent.
        server.stall(server.wav.size / 2)
        sheet.findViewById<View>(R.id.btnDownload).performClick()
        Host.idle()
        assertEquals("Saving \"Title b1\" to your library", ShadowToast.getTextOfLatestToast())
        // Robolectric only records started services, so the download service intent is found among
        // them and the service is built by hand to run the queued download.
        val intent = generateSequence { shadowOf(Host.app).nextStartedService }
            .first { it.component?.className == AwaazDownloadService::class.java.name }
        Robolectric.buildService(AwaazDownloadService::class.java, intent).create().startCommand(0, 0)

        val rows = openLibrary(main).findViewById<RecyclerView>(R.id.rvLibraryContent)
        fun progress() = rows.getChildAt(0)?.findViewById<ProgressBar>(R.id.pbContentProgress)?.progress
        Host.waitUntil { progress() in 1..99 }
        assertEquals("Title b1", rows.getChildAt(0).findViewById<TextView>(R.id.tvTitle).text.toString())
        // Lets the held half through so the download can finish.
        server.release()
        Host.waitUntil { progress() == 100 }

        // With the server closed, playback must come from the downloaded copy, and the single
        // counted request is the download's.
        server.close()
        rows.getChildAt(0).performClick()
        Host.waitUntil { Host.player.playbackState == Player.STATE_ENDED }
        assertEquals("b1", Host.playerOf(main).playerState.value.currentContent?.id)
        assertEquals(PlayerActivity::class.java.name, shadowOf(Host.app).nextStartedActivity.component!!.className)
        assertEquals(1, server.requests.get())
    }
}
