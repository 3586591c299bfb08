/*
 * Drives the app's playback under Robolectric against AudioServer, a local HTTP server of silent
 * WAV files that can hold each response part way, so buffering can be seen and then released at
 * will. Host gathers the shared steps: seeding a signed-in user, starting MainActivity, running
 * the looper and clock until a condition holds, binding list cards, and resetting the process-wide
 * player, caches and download manager between tests. The tests cover the mini player, queue skips,
 * home-card queueing, stopping, last-listened saving with the streaming cache, a recreated
 * activity and the player screen.
 */
package com.example.awaazadmain

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadService
import androidx.recyclerview.widget.RecyclerView
import com.example.awaazadmain.data.cache.CacheManager
import com.example.awaazadmain.data.model.AudioContent
import com.example.awaazadmain.di.AwaazViewModelFactory
import com.example.awaazadmain.ui.activity.MainActivity
import com.example.awaazadmain.ui.activity.PlayerActivity
import com.example.awaazadmain.ui.adapter.ContentAdapter
import com.example.awaazadmain.ui.service.PlaybackService
import com.example.awaazadmain.ui.viewmodel.PlayerViewModel
import com.example.awaazadmain.utils.PrefsManager
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.Seed

/** Serves 2 s silent WAV files on 127.0.0.1; after [stall], each response stops after that many bytes until [release]. */
internal class AudioServer : AutoCloseable {
    /**
     * Counted on the server's threads, so tests can check how often audio was fetched.
     */
    val requests = AtomicInteger()
    /**
     * Volatile because tests set these on the test thread while server threads read them; a null
     * latch lets responses run straight through.
     */
    @Volatile private var hold: CountDownLatch? = null
    @Volatile private var holdAfter = 0
    /**
     * The 44-byte RIFF header describes mono 16-bit PCM at 8000 Hz, 16000 bytes a second, so the
     * DATA zero bytes left by allocate play as 2 s of silence.
     */
    val wav: ByteArray = ByteBuffer.allocate(44 + DATA).order(ByteOrder.LITTLE_ENDIAN).apply {
        put("RIFF".toByteArray()); putInt(36 + DATA); put("WAVEfmt ".toByteArray()); putInt(16)
        putShort(1); putShort(1); putInt(8000); putInt(16000); putShort(2); putShort(16)
        put("data".toByteArray()); putInt(DATA)
    }.array()
    /**
     * Port 0 lets the system pick a free port, which item puts into each URL; the cached pool
     * serves later requests while one response is held.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        executor = Executors.newCachedThreadPool()
        createContext("/") { exchange ->
            requests.incrementAndGet()
            // The full length is announced up front, so a held response looks like a slow
            // transfer, not a short file.
            exchange.sendResponseHeaders(200, wav.size.toLong())
            exchange.responseBody.use {
                // Read once per request, so a stall set mid-response does not move where that
                // response pauses; after stall(0) only the headers leave until release.
                val first = holdAfter
                it.write(wav, 0, first)
                it.flush()
                // Waits at most 20 s, like Host.waitUntil's limit, then sends the rest either way.
                hold?.await(20, TimeUnit.SECONDS)
                it.write(wav, first, wav.size - first)
            }
        }
        start()
    }

    /**
     * URLs end in the id plus .wav, but every path gets the same WAV.
     */
    fun item(id: String, type: String = "music", playCount: Long = 0) = AudioContent(
        id = id, title = "Title $id", author = "Author $id", type = type, playCount = playCount,
        url = "http://127.0.0.1:${server.address.port}/$id.wav"
    )

    fun stall(afterBytes: Int) {
        holdAfter = afterBytes
        hold = CountDownLatch(1)
    }

    fun release() = hold?.countDown()

    /**
     * Releases held responses before stopping, so their threads are not left waiting up to 20 s.
     */
    override fun close() {
        release()
        server.stop(0)
    }

    private companion object { const val DATA = 32000 }
}

internal object Host {
    val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs every task posted to the main looper that is due now, without moving the clock.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the clock run (the player and the downloads go by it) until [done]. */
    fun waitUntil(done: () -> Boolean) {
        // The 20 s limit is wall-clock time; each turn also moves the looper's clock 20 ms and
        // sleeps 2 ms so player and server threads can progress.
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(2)
        }
    }

    fun startMain(): MainActivity {
        // Seeds user u1 with a verified account marked signed in, then builds MainActivity through
        // its whole start-up and runs the looper.
        Seed.load("""{"users": [{"uid": "u1", "displayName": "Amna", "email": "amna@example.com", "referralCode": "A1"}],
            "accounts": [{"email": "amna@example.com", "password": "secret1", "uid": "u1", "emailVerified": true}],
            "signedIn": "amna@example.com"}""")
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
    }

    /**
     * Goes through the app's factory with the given owner, so with an activity it returns that
     * activity's PlayerViewModel.
     */
    fun playerOf(owner: ViewModelStoreOwner) = ViewModelProvider(owner, AwaazViewModelFactory(app))[PlayerViewModel::class.java]

    /** A card of [list] bound as the list binds it, wherever the list has scrolled. */
    fun card(list: RecyclerView, position: Int): View {
        // Creates and binds a fresh holder instead of reading the list's children, which may not
        // be laid out for that position.
        val adapter = list.adapter as ContentAdapter
        return adapter.createViewHolder(list, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }.itemView
    }

    val player: ExoPlayer get() = PlaybackService.getPlayer(app)

    /** The app's player, caches and download manager live for the process: each test starts without them. */
    fun reset() {
        Seed.reset()
        // Online, as the download manager's network requirement asks.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        // The player field is private, so reflection releases the old player and clears it for
        // getPlayer to build a new one.
        PlaybackService::class.java.getDeclaredField("player").run {
            isAccessible = true
            (get(null) as ExoPlayer?)?.release()
            set(null, null)
        }
        DownloadService.clearDownloadManagerHelpers()
        // Each non-final CacheManager field is released if it is a cache or download manager, then
        // nulled, so the next getter builds it for this test's application; a SimpleCache must be
        // released before another opens its folder.
        CacheManager::class.java.declaredFields.filter { !java.lang.reflect.Modifier.isFinal(it.modifiers) }.forEach {
            it.isAccessible = true
            // One made in an earlier test's application fails to unregister there: it is dropped anyway.
            when (val value = it.get(CacheManager)) {
                is SimpleCache -> value.release()
                is DownloadManager -> runCatching { value.release() }
            }
            it.set(CacheManager, null)
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    private val server = AudioServer()
    /**
     * Three music tracks on this test's server: m1, m2, m3.
     */
    private val tracks = listOf(server.item("m1"), server.item("m2"), server.item("m3"))

    @Before fun setUp() = Host.reset()

    @After fun tearDown() {
        server.close()
        Host.reset()
    }

    private fun MainActivity.view(id: Int): View = findViewById(id)
    private fun View.text() = (this as TextView).text.toString()
    /**
     * The drawable resource an ImageView was last set from, which tells play from pause.
     */
    private fun View.icon() = shadowOf((this as ImageView).drawable).createdFromResId

    @Test
    fun miniPlayerShowsThePlaybackAndTogglesIt() {
        val main = Host.startMain()
        assertEquals(View.GONE, main.view(R.id.globalMiniPlayer).visibility)
        // Responses send no audio, so the player stays buffering with the pause icon and the
        // spinner up.
        server.stall(0)
        Host.playerOf(main).loadPlaylist(tracks, 1)
        Host.idle()
        assertEquals(View.VISIBLE, main.view(R.id.globalMiniPlayer).visibility)
        assertEquals("Title m2", main.view(R.id.tvMiniTitle).text())
        assertEquals("Author m2", main.view(R.id.tvMiniAuthor).text())
        assertEquals(R.drawable.ic_pause, main.view(R.id.btnMiniPlayPause).icon())
        assertEquals(View.VISIBLE, main.view(R.id.miniBufferingIndicator).visibility)
        assertEquals(PlaybackService::class.java.name, shadowOf(Host.app).nextStartedService.component!!.className)

        // Pausing while still buffering already switches the icon to play.
        main.view(R.id.btnMiniPlayPause).performClick()
        Host.idle()
        assertEquals(R.drawable.ic_play, main.view(R.id.btnMiniPlayPause).icon())
        server.release()
        Host.waitUntil { Host.player.playbackState == Player.STATE_READY }
        assertEquals(View.GONE, main.view(R.id.miniBufferingIndicator).visibility)

        // Resumes; m2 ends, the player moves on to m3, and the ended state comes after m3 with
        // full progress.
        main.view(R.id.btnMiniPlayPause).performClick()
        Host.waitUntil { Host.player.playbackState == Player.STATE_ENDED }
        Host.idle()
        assertEquals("Title m3", main.view(R.id.tvMiniTitle).text())
        assertEquals(100, main.findViewById<ProgressBar>(R.id.pbMiniProgress).progress)

        main.view(R.id.globalMiniPlayer).performClick()
        assertEquals(PlayerActivity::class.java.name, shadowOf(Host.app).nextStartedActivity.component!!.className)
    }

    @Test
    fun skipsStopAtBothEndsOfTheQueue() {
        val main = Host.startMain()
        val vm = Host.playerOf(main)
        // Held responses keep every skip buffering, so index changes come from the buttons alone.
        server.stall(0)
        vm.loadPlaylist(tracks, 2)
        Host.idle()
        fun press(id: Int): Int = main.view(id).performClick().let { Host.idle(); vm.playerState.value.currentIndex }
        assertEquals(2, vm.playerState.value.currentIndex)
        // At index 2 of 3, forward stays put; rewind goes to 1, then 0, then stays at 0; forward
        // from 0 reaches 1.
        assertEquals(2, press(R.id.btnMiniForward))
        assertEquals(listOf(1, 0, 0), List(3) { press(R.id.btnMiniRewind) })
        assertEquals(1, press(R.id.btnMiniForward))
        assertEquals("Title m2", main.view(R.id.tvMiniTitle).text())
    }

    @Test
    fun homeCardQueuesItsListButPodcastsPlayAlone() {
        // Seeds m1, m2 and p1 with play counts 30, 20 and 10; the trending row is awaited in that
        // order.
        Seed.load("""{"content": [${listOf(server.item("m1", playCount = 30), server.item("m2", playCount = 20),
            server.item("p1", "podcast", 10)).joinToString { com.google.gson.Gson().toJson(it) }}]}""")
        val main = Host.startMain()
        val vm = Host.playerOf(main)
        server.stall(0)
        val trending = main.findViewById<RecyclerView>(R.id.rvTrendingPodcasts)
        fun tap(position: Int) {
            Host.waitUntil { (trending.adapter as ContentAdapter).currentList.map { (it as AudioContent).id } == listOf("m1", "m2", "p1") }
            Host.card(trending, position).performClick()
            Host.idle()
        }
        // Tapping m2 queues the whole row with m2 current and opens PlayerActivity carrying m2 as
        // its content.
        tap(1)
        assertEquals(listOf("m1", "m2", "p1"), vm.playerState.value.queue.map { it.id })
        assertEquals(1, vm.playerState.value.currentIndex)
        val opened = shadowOf(Host.app).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, opened.component!!.className)
        assertEquals("m2", (opened.getSerializableExtra("content") as AudioContent).id)

        // The podcast p1 replaces the queue with itself alone.
        tap(2)
        assertEquals(listOf("p1"), vm.playerState.value.queue.map { it.id })
    }

    @Test
    fun stopHidesTheMiniPlayerAndStopsTheService() {
        val main = Host.startMain()
        Host.playerOf(main).loadContent(tracks[0])
        Host.idle()
        main.view(R.id.btnMiniStop).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, main.view(R.id.globalMiniPlayer).visibility)
        // The player's items are cleared, not just paused.
        assertEquals(0, Host.player.mediaItemCount)
        assertEquals(PlaybackService::class.java.name, shadowOf(Host.app).nextStoppedService.component!!.className)
    }

    @Test
    fun stopActionEndsPlaybackAndTheService() {
        val vm = Host.playerOf(Host.startMain())
        vm.loadContent(tracks[0])
        // An ACTION_STOP intent given to a built PlaybackService stops the shared player, clears
        // the current content and makes the service stop itself.
        val intent = Intent(Host.app, PlaybackService::class.java).setAction(PlaybackService.ACTION_STOP)
        val service = Robolectric.buildService(PlaybackService::class.java, intent).create().startCommand(0, 0).get()
        Host.idle()
        assertNull(vm.playerState.value.currentContent)
        assertEquals(Player.STATE_IDLE, Host.player.playbackState)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun playedItemIsSavedAsLastListenedAndStaysInTheStreamingCache() {
        val vm = Host.playerOf(Host.startMain())
        // No stall, so s1 streams through and plays to its end.
        vm.loadContent(server.item("s1", "audiobook"))
        Host.waitUntil { Host.player.playbackState == Player.STATE_ENDED }
        val prefs = PrefsManager.getInstance(Host.app)
        val last = prefs.getLastListened()!!
        assertEquals("s1", last.id)
        // The WAV's 2000 ms is kept as the saved duration, and s1, being new, counts once for
        // audiobook.
        assertEquals(2000L, last.durationMs)
        assertEquals(listOf("audiobook"), prefs.getTopInterests())
        val url = server.item("s1").url
        // With the URL as key, the streaming cache holds every byte of the WAV.
        assertEquals(server.wav.size.toLong(), CacheManager.getStreamingCache(Host.app).getCachedBytes(url, 0, C.LENGTH_UNSET.toLong()))

        // Heard to the end: it starts over; stopped halfway: it starts where it stopped.
        vm.loadContent(server.item("s1", "audiobook"))
        assertEquals(0L, vm.playerState.value.currentPositionMs)
        // Same id, so this save does not count towards the interest again.
        prefs.saveLastListened(server.item("s1", "audiobook"), 1200L, 2000L)
        vm.loadContent(server.item("s1", "audiobook"))
        assertEquals(1200L, vm.playerState.value.currentPositionMs)
    }

    @Test
    fun recreatedMainActivityShowsTheRunningPlayback() {
        val first = Host.startMain()
        server.stall(0)
        Host.playerOf(first).loadPlaylist(tracks, 0)
        Host.idle()
        // A second MainActivity in the same process shows the playback the first one started.
        val second = Host.startMain()
        assertEquals(View.VISIBLE, second.view(R.id.globalMiniPlayer).visibility)
        assertEquals("Title m1", second.view(R.id.tvMiniTitle).text())
        second.view(R.id.btnMiniPlayPause).performClick()
        Host.idle()
        // Pausing from the second activity shows in the first one's view model, as both drive the
        // one player.
        assertFalse(Host.playerOf(first).playerState.value.isPlaying)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun playerScreenShowsTheQueueAndPlaysATappedRow() {
        val vm = Host.playerOf(Host.startMain())
        // Half of each file arrives before the hold, enough for the player to learn the 2 s
        // duration while the rest waits.
        server.stall(server.wav.size / 2)
        vm.loadPlaylist(tracks, 0)
        vm.playPause()
        val intent = Intent(Host.app, PlayerActivity::class.java).putExtra("content", tracks[0])
        val screen = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        Host.waitUntil { vm.playerState.value.durationMs > 0 }
        assertEquals("Title m1", screen.findViewById<TextView>(R.id.contentTitle).text.toString())
        assertEquals("Author m1", screen.findViewById<TextView>(R.id.contentAuthor).text.toString())
        assertEquals("0:02", screen.findViewById<TextView>(R.id.tvDuration).text.toString())

        val seekBar = screen.findViewById<SeekBar>(R.id.progressSeekBar)
        // Setting progress alone does not seek; the end of the touch seeks to 1000 ms.
        seekBar.progress = 1000
        shadowOf(seekBar).onSeekBarChangeListener.onStopTrackingTouch(seekBar)
        Host.idle()
        assertEquals(1000L, Host.player.currentPosition)
        assertEquals("0:01", screen.findViewById<TextView>(R.id.currentTime).text.toString())

        val queue = screen.findViewById<RecyclerView>(R.id.rvTracklist)
        // Indexes of the rows that show the now-playing marker.
        fun playing() = (0 until queue.childCount).filter { queue.getChildAt(it).findViewById<View>(R.id.tvQueuePlaying).visibility == View.VISIBLE }
        Host.waitUntil { queue.childCount == 3 && playing() == listOf(0) }
        queue.getChildAt(2).performClick()
        Host.idle()
        assertEquals(2, vm.playerState.value.currentIndex)
        assertEquals("Title m3", screen.findViewById<TextView>(R.id.contentTitle).text.toString())
        Host.waitUntil { playing() == listOf(2) }  // the queue's diff is worked out off the main thread
        // Previous from m3 goes back to index 1.
        screen.findViewById<View>(R.id.previousButton).performClick()
        Host.idle()
        assertEquals(1, vm.playerState.value.currentIndex)
    }
}
