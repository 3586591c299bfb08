/*
 * Drives the home feed end to end under Robolectric: MainActivity and its tabs, HomeFragment,
 * HomeViewModel, ContentAdapter, ContentDiscoveryActivity and the listening history kept by
 * PrefsManager. Most tests seed six items and start MainActivity through start(), which runs the
 * full lifecycle and then advances the main looper two simulated seconds so query results and
 * delayed posts land; they then read adapter lists or ViewModel state. Some tests build
 * HomeViewModel directly and idle it themselves. setUp and restoreZone move the default time zone
 * so local time is 8 in the morning during each test and put it back afterwards, keeping the
 * greeting fixed.
 */
package com.example.awaazadmain.home

import android.content.Intent
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.example.awaazadmain.R
import com.example.awaazadmain.data.model.AudioContent
import com.example.awaazadmain.data.repository.ContentRepository
import com.example.awaazadmain.di.AwaazViewModelFactory
import com.example.awaazadmain.ui.activity.ContentDiscoveryActivity
import com.example.awaazadmain.ui.activity.LoginActivity
import com.example.awaazadmain.ui.activity.MainActivity
import com.example.awaazadmain.ui.activity.PlayerActivity
import com.example.awaazadmain.ui.adapter.ContentAdapter
import com.example.awaazadmain.ui.fragment.HomeFragment
import com.example.awaazadmain.ui.fragment.LibraryFragment
import com.example.awaazadmain.ui.fragment.SearchFragment
import com.example.awaazadmain.ui.fragment.SettingsFragment
import com.example.awaazadmain.ui.fragment.WalletFragment
import com.example.awaazadmain.ui.state.ContentTab
import com.example.awaazadmain.ui.state.HomeScreenState
import com.example.awaazadmain.ui.viewmodel.HomeViewModel
import com.example.awaazadmain.ui.viewmodel.PlayerViewModel
import com.example.awaazadmain.utils.PrefsManager
import com.google.android.gms.ads.AdView
import com.google.gson.Gson
import java.time.Duration
import java.util.Calendar
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.Seed

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    /**
     * Each access builds a new factory; ViewModelProvider still hands back the instance already
     * stored for an owner, so the factory only matters the first time.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val factory get() = AwaazViewModelFactory(app)

    /** c1..c6: createdAt gives newest first c6..c1; playCount gives trending c3 c1 c5 c2 c6 c4. */
    private fun seed(signedIn: Boolean = true, extra: String = "") = Seed.load(
        """{"content": [
            {"id":"c1","title":"Morning Raga","author":"Aman","type":"music","url":"file:///a.wav","createdAt":1,"playCount":50,"isPlatformManaged":true},
            {"id":"c2","title":"Silent City","author":"Sara","type":"audiobook","url":"file:///b.wav","createdAt":2,"playCount":20,"isPlatformManaged":true},
            {"id":"c3","title":"Rain Song","author":"Zara","type":"music","url":"file:///c.wav","createdAt":3,"playCount":90,"isPlatformManaged":true},
            {"id":"c4","title":"Clever Crow","author":"Nani","type":"story","url":"file:///d.wav","createdAt":4,"playCount":5,"isPlatformManaged":true},
            {"id":"c5","title":"Tech Talk","author":"Hamza","type":"podcast","url":"file:///e.wav","createdAt":5,"playCount":30,"isPlatformManaged":true},
            {"id":"c6","title":"Deep Sleep","author":"Calm","type":"wellness","url":"file:///f.wav","createdAt":6,"playCount":10,"isPlatformManaged":true}$extra],
          "users": [{"uid":"u1","displayName":"Amna Tariq","email":"amna@example.com","referralCode":"AWAAZ-AMNA","walletBalance":25}],
          "accounts": [{"email":"amna@example.com","password":"secret123","uid":"u1","displayName":"Amna Tariq","emailVerified":true}]
          ${if (signedIn) ""","signedIn":"amna@example.com"""" else ""}}"""
    )

    /**
     * Captured when the test instance is built, which is before setUp changes the default.
     */
    private val zone = TimeZone.getDefault()

    /** The greeting follows the clock: the zone is set so that it is 8 in the morning here. */
    @Before
    fun setUp() {
        Seed.reset()
        val utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)
        // The offset is 8 minus the UTC hour, folded into -12..+11; adding 36 keeps the left side
        // of % positive. At 20 UTC: (8 - 20 + 36) % 24 - 12 = -12, giving GMT-12:00 and local hour
        // 8; at 3 UTC: 41 % 24 - 12 = 5, giving GMT+05:00.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT%+03d:00".format((8 - utcHour + 36) % 24 - 12)))
    }

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    /**
     * idleFor moves the looper clock forward and runs everything due by then, including delayed
     * posts, unlike a plain idle().
     */
    private fun idle(ms: Long = 2000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun start(intent: Intent? = null) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { idle() }
    /**
     * Tab fragments are found by the tag fragment_<index>; the tests below use index 0 as the home
     * tab and index 1 as the search tab.
     */
    private fun MainActivity.tab(index: Int): Fragment? = supportFragmentManager.findFragmentByTag("fragment_$index")
    private fun MainActivity.home() = tab(0)!!.requireView()
    private fun View.click(id: Int) = findViewById<View>(id).performClick()
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Every list item is cast to AudioContent, so this only works on lists that hold content items
     * alone.
     */
    private fun View.ids(id: Int) =
        (findViewById<RecyclerView>(id).adapter as ContentAdapter).currentList.map { (it as AudioContent).id }
    private fun MainActivity.playing() =
        ViewModelProvider(this, factory)[PlayerViewModel::class.java].playerState.value.currentContent?.id
    /**
     * Scoped to the home fragment, so this returns the same HomeViewModel the fragment renders
     * from.
     */
    private fun MainActivity.homeState() =
        ViewModelProvider(tab(0)!!, factory)[HomeViewModel::class.java].homeState.value

    @Test
    fun signedInStartShowsHomeFilledFromFirestore() {
        seed()
        val home = start().get().home()
        // Trending follows plays (c3 90, c1 50, c5 30, c2 20, c6 10, c4 5); new releases and the
        // full feed follow createdAt, newest first, because no listening history has been saved.
        assertEquals(listOf("c3", "c1", "c5", "c2", "c6", "c4"), home.ids(R.id.rvTrendingPodcasts))
        assertEquals(listOf("c6", "c5", "c4", "c3", "c2", "c1"), home.ids(R.id.rvNewReleases))
        assertEquals(listOf("c6", "c5", "c4", "c3", "c2", "c1"), home.ids(R.id.rvAllAudios))
        // Morning because setUp fixed the local hour at 8; the name is the first word of the
        // seeded display name.
        assertEquals("Good Morning, Amna!", home.text(R.id.tvGreeting))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.walletChip).visibility)
        // The wallet chip shows the seeded user document's balance of 25.
        assertTrue(home.text(R.id.tvWalletBalance).endsWith("Vault 25"))
    }

    @Test
    fun noSessionLandsOnLogin() {
        seed(signedIn = false)
        val main = start()
        // nextStartedActivity takes the earliest queued start, so this reads the first screen
        // MainActivity opened.
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertTrue(main.get().isFinishing)
    }

    @Test
    fun interestsGrowAsItemsPlayAndRankRecommendationsAndTheFeed() {
        seed()
        val prefs = PrefsManager.getInstance(app)
        // c9 is not among the seeded items but still counts toward audiobook; with the repeated c4
        // counted once, audiobook has 2 items and story 1.
        listOf("c4" to "story", "c4" to "story", "c2" to "audiobook", "c9" to "audiobook")
            .forEach { (id, type) -> prefs.saveLastListened(AudioContent(id = id, type = type), 0L) }
        // A new item counts once, so the same item saved twice counts once.
        assertEquals(listOf("audiobook", "story"), prefs.getTopInterests())
        val home = start().get().home()
        // Recommendations keep only the interest types and order them by plays, c2 20 before c4 5.
        assertEquals(listOf("c2", "c4"), home.ids(R.id.rvRecommended))
        // The feed leads with the interest types in interest order, audiobook c2 then story c4,
        // and the rest stay newest-first.
        assertEquals(listOf("c2", "c4", "c6", "c5", "c3", "c1"), home.ids(R.id.rvAllAudios))
    }

    @Test
    fun heroAndLastPlayedCardsPlayTheirItems() {
        seed()
        // Position 30 000 of 120 000 ms gives the 25 percent progress below. The saved item has no
        // title, so the card's title comes from the seeded c5.
        PrefsManager.getInstance(app).saveLastListened(AudioContent(id = "c5", type = "podcast"), 30_000L, 120_000L)
        val main = start().get()
        val home = main.home()
        assertEquals("Tech Talk", home.text(R.id.tvBentoTitle))
        assertEquals(25, home.findViewById<ProgressBar>(R.id.pbBentoProgress).progress)
        home.click(R.id.btnBentoPlay)
        idle()
        assertEquals("c5", main.playing())
        // Playing from the card both sets the activity-scoped player state and opens
        // PlayerActivity.
        assertEquals(PlayerActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        // The hero pick is read from state rather than fixed here, so the check holds whichever
        // item the ViewModel chooses.
        val hero = main.homeState().heroBento!!
        assertEquals(hero.title, home.text(R.id.heroTitle))
        home.click(R.id.btnStartListening)
        idle()
        assertEquals(hero.id, main.playing())
    }

    @Test
    fun savedFeedIsShownAtTheNextStartBeforeFreshData() {
        val cached = AudioContent(id = "old", title = "Cached Item", url = "file:///x.wav", isPlatformManaged = true)
        // The cache is Gson JSON of a whole HomeScreenState under the key home_feed_cache, written
        // before the ViewModel exists so its constructor finds it.
        PrefsManager.getInstance(app).saveString("home_feed_cache", Gson().toJson(HomeScreenState(trendingContent = listOf(cached))))
        seed()
        val vm = HomeViewModel(app, ContentRepository())
        // The main looper is paused, so no fresh section has arrived yet.
        repeat(50) { if (!vm.homeState.value.isCached) Thread.sleep(20) }
        // The poll waits at most 50 × 20 ms for the cache to be read; the cached state must show
        // before any query result has been delivered.
        assertTrue(vm.homeState.value.isCached)
        assertEquals(listOf("old"), vm.homeState.value.trendingContent.map { it.id })
        idle()
        // After idling, fresh data replaces the cache: c3 leads on plays and isCached drops.
        assertEquals("c3", vm.homeState.value.trendingContent.first().id)
        assertTrue(!vm.homeState.value.isCached)
    }

    @Test
    fun categoryChipsShowOnlyTheirTypeAndBackReturnsToDiscover() {
        seed()
        val main = start().get()
        val home = main.home()
        home.click(R.id.btnSongs)
        idle()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.categorizedLayout).visibility)
        assertEquals("Songs", home.text(R.id.tvTabTitle))
        // The Songs chip selects music, c3 and c1, newest first.
        assertEquals(listOf("c3", "c1"), home.ids(R.id.rvCategorized))
        // Back while a category is open returns to the discover layout instead of leaving the
        // activity.
        main.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.discoverLayout).visibility)
        home.click(R.id.btnStories)
        idle()
        assertEquals(listOf("c4"), home.ids(R.id.rvCategorized))
        home.click(R.id.btnBackToDiscover)
        idle()
        assertEquals(View.GONE, home.findViewById<View>(R.id.categorizedLayout).visibility)
    }

    @Test
    fun categoryNamesMapToTabs() {
        seed()
        val vm = HomeViewModel(app, ContentRepository())
        // Each name is checked right after filterByCategory without idling, so the tab must be set
        // synchronously; a name outside the known ones lands on AUDIOBOOKS.
        mapOf("songs" to ContentTab.MUSIC, "story" to ContentTab.STORIES, "podcast" to ContentTab.PODCASTS,
            "islamic" to ContentTab.ISLAMIC, "wellness" to ContentTab.WELLNESS, "unknown" to ContentTab.AUDIOBOOKS)
            .forEach { (name, tab) ->
                vm.filterByCategory(name)
                assertEquals(tab, vm.homeState.value.selectedTab)
            }
    }

    /** m7..m40, newer than c1..c6. */
    private val moreMusic = (7..40).joinToString("") { """,{"id":"m$it","title":"More $it","type":"music","url":"u","createdAt":${it * 10},"isPlatformManaged":true}""" }

    @Test
    fun loadMoreAppendsTheNextPageWithoutDuplicates() {
        // moreMusic adds m7..m40, 34 music items with createdAt 70..400 and no play count; each
        // entry starts with a comma so it continues the array after c6, making 40 items.
        seed(extra = moreMusic)
        val vm = HomeViewModel(app, ContentRepository())
        idle()
        // The first page holds the 30 newest items, m40 down to m11.
        assertEquals(30, vm.homeState.value.allContent.size)
        vm.loadMoreContent()
        idle()
        val all = vm.homeState.value.allContent.map { it.id }
        // The second page holds the remaining 10, m10..m7 then c6..c1.
        assertEquals(40, all.size)
        assertEquals(listOf("c3", "c2", "c1"), all.takeLast(3))
        // At the cursor's end the feed restarts from the top; seen items are not added again.
        vm.loadMoreContent()
        // A longer idle leaves room for the restarted page; since every item on it is already
        // shown, the list must stay exactly as it was.
        idle(3000)
        assertEquals(all, vm.homeState.value.allContent.map { it.id })
    }

    @Test
    fun aPageStillOnItsWayWhenAnotherTabIsChosenDoesNotReachIt() {
        seed(extra = moreMusic)
        val vm = HomeViewModel(app, ContentRepository())
        idle()
        vm.loadMoreContent()
        // The tab switch comes before the looper runs, so the pending music page must be dropped
        // rather than appended to the stories list, which holds only c4.
        vm.selectTab(ContentTab.STORIES)
        idle()
        assertEquals(listOf("c4"), vm.homeState.value.allContent.map { it.id })
    }

    @Test
    fun aPageOfOnlyShownItemsRestartsFromTheTopAndPicksUpNewOnes() {
        seed()
        // Music comes first, so the page ends with c2 and the only item after c2 (c1) is shown.
        PrefsManager.getInstance(app).saveLastListened(AudioContent(id = "c3", type = "music"), 0L)
        val vm = HomeViewModel(app, ContentRepository())
        idle()
        // Six items fit in one page of 30, so the feed is complete after the first load.
        assertEquals(listOf("c3", "c1", "c6", "c5", "c4", "c2"), vm.homeState.value.allContent.map { it.id })
        // Without a reset this adds c7 to the seeded items; being newest, it heads the page
        // fetched when the feed restarts from the top, and as the only unseen item it is appended
        // last.
        Seed.load("""{"content":[{"id":"c7","title":"Fresh","type":"podcast","url":"file:///g.wav","createdAt":7,"isPlatformManaged":true}]}""")
        vm.loadMoreContent()
        idle()
        assertEquals("c7", vm.homeState.value.allContent.last().id)
    }

    @Test
    fun aCardReboundToASkeletonNoLongerActsForItsOldItem() {
        val tapped = mutableListOf<String>()
        val adapter = ContentAdapter(onLongClick = { tapped += it.id }) { tapped += it.id }
        adapter.submitList(listOf(AudioContent(id = "c1", title = "Morning Raga"), AudioContent(id = "SKELETON_1")))
        // Inflating the item layout needs the app theme, so the parent gets a themed context.
        val list = FrameLayout(ContextThemeWrapper(app, R.style.Theme_Awaaz))
        val holder = adapter.onCreateViewHolder(list, 0).also { list.addView(it.itemView) }
        adapter.onBindViewHolder(holder, 0)
        // Rebinding the same holder to the SKELETON_1 placeholder must leave no click or
        // long-click action pointing at c1; neither callback may fire.
        adapter.onBindViewHolder(holder, 1)
        holder.itemView.performClick()
        holder.itemView.performLongClick()
        assertEquals(emptyList<String>(), tapped)
    }

    @Test
    fun exploreOpensTheSectionListAndATapPlaysIt() {
        seed()
        val home = start().get().home()
        home.findViewById<View>(R.id.btnExploreTrending).performClick()
        val intent = shadowOf(app).nextStartedActivity
        // The explore button passes the section to show as the section_type extra.
        assertEquals("trending", intent.getStringExtra("section_type"))
        // The discovery screen is built from the exact intent the home screen started.
        val discovery = Robolectric.buildActivity(ContentDiscoveryActivity::class.java, intent).setup().get()
        idle()
        val list = discovery.findViewById<RecyclerView>(R.id.rvContentGrid)
        assertEquals(listOf("c3", "c1", "c5", "c2", "c6", "c4"), (list.adapter as ContentAdapter).currentList.map { (it as AudioContent).id })
        // Position 1 in play order is c1 with 50 plays.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
        val state = ViewModelProvider(discovery, factory)[PlayerViewModel::class.java].playerState.value
        assertEquals("c1", state.currentContent?.id)
        assertEquals(PlayerActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun unfilledAdsFallBackToBanners() {
        seed()
        val main = start().get()
        val home = main.home()
        // The test expects the hero card hidden while a banner AdView occupies the hero ad
        // container, and a second banner in the activity's own ad container.
        assertEquals(View.GONE, home.findViewById<View>(R.id.heroCard).visibility)
        assertTrue(home.findViewById<FrameLayout>(R.id.heroBannerAdContainer).getChildAt(0) is AdView)
        assertTrue(main.findViewById<FrameLayout>(R.id.mainAdContainer).getChildAt(0) is AdView)
    }

    @Test
    fun bottomNavSwitchesTabsThroughTheInterstitialAndKeepsTheTab() {
        seed()
        val controller = start()
        val main = controller.get()
        val expected = listOf(R.id.tabLibrary to LibraryFragment::class.java, R.id.tabHome to HomeFragment::class.java,
            R.id.tabSettings to SettingsFragment::class.java, R.id.tabSearch to SearchFragment::class.java,
            R.id.tabLibrary to LibraryFragment::class.java) // the third switch to Library/Settings shows the interstitial first
        expected.forEach { (tab, fragment) ->
            main.findViewById<View>(tab).performClick()
            idle()
            // single fails unless exactly one fragment in the container is visible, so the
            // previous tab must be hidden at each step.
            assertEquals(fragment, main.supportFragmentManager.fragments.single { it.isVisible && it.id == R.id.fragmentContainer }.javaClass)
        }
        main.openWallet()
        idle()
        val wallet = main.supportFragmentManager.findFragmentByTag("fragment_wallet") as WalletFragment
        assertTrue(wallet.isVisible)
        main.findViewById<View>(R.id.tabHome).performClick()
        idle()
        // Leaving the wallet through a bottom tab detaches it rather than keeping it behind the
        // home tab.
        assertTrue(!wallet.isAdded)

        // Recreation must restore the last chosen tab, home, with its greeting and the selected
        // background on its tab button.
        val recreated = controller.recreate().get()
        idle()
        assertTrue(recreated.tab(0)!!.isVisible)
        assertEquals("Good Morning, Amna!", recreated.home().text(R.id.tvGreeting))
        assertTrue(recreated.findViewById<View>(R.id.tabHome).background != null)
        // target_tab 1 on the launch intent opens the search tab directly, leaving home hidden.
        val toSearch = start(Intent(app, MainActivity::class.java).putExtra("target_tab", 1)).get()
        assertTrue(toSearch.tab(1)!!.isVisible)
        assertTrue(toSearch.tab(0)!!.isHidden)
    }
}
