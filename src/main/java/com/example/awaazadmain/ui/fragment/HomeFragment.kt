/*
 * Builds the home screen: a discovery view with three horizontal card rows, a vertical all-audio
 * feed, a last-played card and a hero showcase, plus a category view that replaces discovery when
 * a category chip is chosen. onViewCreated wires adapters, listeners and flow collectors in that
 * order, asks HomeViewModel for the last played item, and sets up ads half a second later. Every
 * list and card is redrawn from each homeState emission, while the auth state drives the greeting
 * and avatar and the wallet balance drives the wallet chip. Card taps go through launchPlayer,
 * which loads the activity-scoped PlayerViewModel before starting PlayerActivity, and scrolling
 * near the bottom or tapping load more asks for the next page.
 */
package com.example.awaazadmain.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import coil.Coil
import coil.memory.MemoryCache
import coil.request.CachePolicy
import coil.request.ImageRequest

import com.example.awaazadmain.R
import com.example.awaazadmain.ads.AdConstants
import com.example.awaazadmain.ads.NativeAdManager
import com.example.awaazadmain.data.model.AudioContent
import com.example.awaazadmain.databinding.FragmentHomeBinding
import com.example.awaazadmain.di.AwaazViewModelFactory
import com.example.awaazadmain.ui.activity.ContentDiscoveryActivity
import com.example.awaazadmain.ui.activity.MainActivity
import com.example.awaazadmain.ui.activity.PlayerActivity
import com.example.awaazadmain.ui.adapter.ContentAdapter
import com.example.awaazadmain.ui.bottomsheet.CurateBottomSheet
import com.example.awaazadmain.ui.state.AuthState
import com.example.awaazadmain.ui.viewmodel.AuthViewModel
import com.example.awaazadmain.ui.viewmodel.HomeViewModel
import com.example.awaazadmain.ui.viewmodel.PlayerViewModel
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

import java.io.Serializable
import java.util.Calendar
import java.util.Random

import kotlinx.coroutines.launch

/**
 * Home screen with discovery sections, category tabs and ads.
 */
class HomeFragment : Fragment() {

    /**
     * Holds a value only between onCreateView and onDestroyView, so delayed callbacks test this
     * field directly rather than the getter below.
     */
    private var _binding: FragmentHomeBinding? = null
    /**
     * Throws a NullPointerException if read outside the view's lifetime.
     */
    private val binding get() = _binding!!

    /**
     * Owned by this fragment, while the auth and player models below use the activity as owner and
     * so are shared with other fragments in it; lazy defers requireActivity until first use, after
     * attach.
     */
    private val homeViewModel: HomeViewModel by lazy {
        ViewModelProvider(this, AwaazViewModelFactory(requireActivity().application))[HomeViewModel::class.java]
    }
    private val authViewModel: AuthViewModel by lazy {
        ViewModelProvider(requireActivity(), AwaazViewModelFactory(requireActivity().application))[AuthViewModel::class.java]
    }
    /**
     * The queue loaded by launchPlayer lives here, in the activity-scoped instance.
     */
    private val playerViewModel: PlayerViewModel by lazy {
        ViewModelProvider(requireActivity(), AwaazViewModelFactory(requireActivity().application))[PlayerViewModel::class.java]
    }

    /**
     * All five adapters are created in setupAdapters; reading one before that throws, which is why
     * observeData runs after it.
     */
    private lateinit var newReleasesAdapter: ContentAdapter
    private lateinit var trendingAdapter: ContentAdapter
    private lateinit var recommendedAdapter: ContentAdapter
    private lateinit var categorizedAdapter: ContentAdapter
    private lateinit var allAudiosDiscoveryAdapter: ContentAdapter

    // Shared recycled view pool for the horizontal lists
    private val horizontalViewPool = RecyclerView.RecycledViewPool()

    /**
     * Inflates without attaching, since the container attaches the returned root itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentHomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The order matters: setupAdapters must run before observeData, because the collector submits
     * lists to the adapters on its first emission. Marking the Discover chip through
     * updateChipSelection, not switchTab, avoids a refreshContent call at start.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupAdapters()
        setupListeners()
        updateGreeting()
        observeData()
        
        // Load Last Played right away
        homeViewModel.loadLastPlayed(requireActivity().application)

        // The back callback is bound to viewLifecycleOwner, so it is removed when the view is
        // destroyed.
        setupBackNavigation()
        updateChipSelection("Discover")

        // Ads are set up after a short delay, off the critical UI path
        Handler(Looper.getMainLooper()).postDelayed({
            // The binding check matters because the delayed post can fire after the view is
            // destroyed, when binding would throw.
            if (_binding != null) setupAds()
        }, 500)
    }

    /**
     * Loads two native ads: the hero slot falls back from native to a medium rectangle banner and
     * then to the branding hero card, while the dashboard slot has no fallback. Only exceptions
     * thrown while starting the loads reach the outer catch; results arrive later in onAdLoaded.
     */
    private fun setupAds() {
        try {
            NativeAdManager.loadAndPopulate(requireActivity(), binding.heroNativeAdContainer, onAdLoaded = { success ->
                // The ad may answer after the view is gone; there is nothing left to update then.
                if (_binding == null) return@loadAndPopulate
                if (success) {
                    // Ad succeeded → hide hero card, hide banner, show native ad
                    binding.heroCard.visibility = View.GONE
                    // heroAdContainer wraps both ad slots, and exactly one inner slot is made
                    // visible with it.
                    binding.heroAdContainer.visibility = View.VISIBLE
                    binding.heroNativeAdContainer.visibility = View.VISIBLE
                    binding.heroBannerAdContainer.visibility = View.GONE
                } else {
                    // Native ad failed → try banner in same container
                    try {
                        // The banner is built only after the native ad fails; clearing the
                        // container first keeps a single AdView in it.
                        val adView = AdView(requireContext())
                        adView.adUnitId = AdConstants.BANNER_ID
                        adView.setAdSize(AdSize.MEDIUM_RECTANGLE)
                        binding.heroBannerAdContainer.removeAllViews()
                        binding.heroBannerAdContainer.addView(adView)
                        adView.loadAd(AdRequest.Builder().build())

                        // The views switch to the banner slot as soon as the load starts, before
                        // the banner reports any result.
                        binding.heroCard.visibility = View.GONE
                        binding.heroAdContainer.visibility = View.VISIBLE
                        binding.heroBannerAdContainer.visibility = View.VISIBLE
                        binding.heroNativeAdContainer.visibility = View.GONE
                    } catch (e: Exception) {
                        // Both failed → show branding card
                        binding.heroCard.visibility = View.VISIBLE
                        // Reached only if creating, adding or starting the banner throws.
                        binding.heroAdContainer.visibility = View.GONE
                    }
                }
            })
            

            // Load native ad in home dashboard
            NativeAdManager.loadAndPopulate(requireActivity(), binding.homeNativeAdContainer)

        } catch (e: Exception) {
            // Covers exceptions from either load call; the hero card keeps its layout visibility
            // in that case.
            Log.e("HomeFragment", "Native ad failed to load", e)
        }
    }

    /**
     * Each card tap plays the tapped item with its own adapter's list as the queue, filtered to
     * AudioContent; every adapter shares one long-press handler that opens the curate sheet.
     */
    private fun setupAdapters() {
        val longClickListener: (AudioContent) -> Unit = { content ->
            showCurateSheet(content)
        }

        // The lambda reads currentList at tap time, so the queue is the latest submitted list, not
        // the one present at creation.
        newReleasesAdapter = ContentAdapter(R.layout.item_audio_card, onLongClick = longClickListener) { content ->
            launchPlayer(content, newReleasesAdapter.currentList.filterIsInstance<AudioContent>())
        }
        trendingAdapter = ContentAdapter(R.layout.item_audio_card, onLongClick = longClickListener) { content ->
            launchPlayer(content, trendingAdapter.currentList.filterIsInstance<AudioContent>())
        }
        recommendedAdapter = ContentAdapter(R.layout.item_audio_card, onLongClick = longClickListener) { content ->
            launchPlayer(content, recommendedAdapter.currentList.filterIsInstance<AudioContent>())
        }
        categorizedAdapter = ContentAdapter(R.layout.item_audio_card, onLongClick = longClickListener) { content ->
            launchPlayer(content, categorizedAdapter.currentList.filterIsInstance<AudioContent>())
        }
        allAudiosDiscoveryAdapter = ContentAdapter(R.layout.item_audio_card, onLongClick = longClickListener) { content ->
            launchPlayer(content, allAudiosDiscoveryAdapter.currentList.filterIsInstance<AudioContent>())
        }

        // The three horizontal rows share one RecycledViewPool, so card views leaving one row can
        // be reused by another; each row also keeps ten offscreen views before handing them to the
        // pool.
        binding.sections.rvNewReleases.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = newReleasesAdapter
            setRecycledViewPool(horizontalViewPool)
            setItemViewCacheSize(10)
        }
        
        binding.sections.rvTrendingPodcasts.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = trendingAdapter
            setRecycledViewPool(horizontalViewPool)
            setItemViewCacheSize(10)
        }
        
        binding.sections.rvRecommended.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = recommendedAdapter
            setRecycledViewPool(horizontalViewPool)
            setItemViewCacheSize(10)
        }

        // A vertical list inside the NestedScrollView with nested scrolling off, so the outer view
        // does the scrolling and its listener sees every scroll; forty views are cached.
        binding.sections.rvAllAudios.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = allAudiosDiscoveryAdapter
            setItemViewCacheSize(40)
            isNestedScrollingEnabled = false // Performance: Let NestedScrollView handle scrolling
        }

        // The category view uses the same vertical setup as the discovery feed.
        binding.rvCategorized.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = categorizedAdapter
            setItemViewCacheSize(40) // Aligned with discovery feed
            isNestedScrollingEnabled = false
        }
    }

    private fun setupListeners() {
        // Tab indexes 1 and 3 go to MainActivity; the as? cast makes these taps do nothing under
        // any other host activity.
        binding.ivSearch.setOnClickListener { (activity as? MainActivity)?.selectTab(1) }
        binding.ivProfileAvatar.setOnClickListener { (activity as? MainActivity)?.selectTab(3) }
        
        // Wallet chip click — opens the wallet via MainActivity
        binding.walletChip.setOnClickListener { (requireActivity() as? MainActivity)?.openWallet() }
        
        // Category navigation
        binding.btnDiscover.setOnClickListener { switchTab("discover") }
        // Each chip passes a lowercase key that switchTab normalizes, e.g. "music" for Songs.
        binding.btnSongs.setOnClickListener { switchTab("music") }
        binding.btnAudiobooks.setOnClickListener { switchTab("audiobook") }
        binding.btnStories.setOnClickListener { switchTab("story") }
        binding.btnPodcasts.setOnClickListener { switchTab("podcast") }
        binding.btnIslamic.setOnClickListener { switchTab("islamic") }
        binding.btnWellness.setOnClickListener { switchTab("wellness") }
        
        // Plays the current hero item alone, without a queue; nothing happens while no hero has
        // been emitted.
        binding.btnStartListening.setOnClickListener { 
            homeViewModel.homeState.value.heroBento?.let { launchPlayer(it) }
        }

        setupScrollListener()

        // Manual paging beside the scroll trigger; observeData hides this button while loading, at
        // the pagination end or when the feed is empty.
        binding.btnLoadMoreUniversal.setOnClickListener {
            homeViewModel.loadMoreContent()
        }

        // Explore buttons open one section in ContentDiscoveryActivity
        binding.sections.btnExploreNewArrivals.setOnClickListener {
            // Each explore button opens ContentDiscoveryActivity with a section_type string naming
            // the section.
            val intent = Intent(requireContext(), ContentDiscoveryActivity::class.java)
            intent.putExtra("section_type", "new_arrivals")
            startActivity(intent)
        }
        binding.sections.btnExploreTrending.setOnClickListener {
            val intent = Intent(requireContext(), ContentDiscoveryActivity::class.java)
            intent.putExtra("section_type", "trending")
            startActivity(intent)
        }
        
        // Opens the full library if tapped
        val exploreArchiveIntent = Intent(requireContext(), ContentDiscoveryActivity::class.java)
        exploreArchiveIntent.putExtra("section_type", "discover_all")
        
        binding.sections.exploreEverythingHeader.setOnClickListener {
            startActivity(exploreArchiveIntent)
        }
        binding.sections.btnExploreEverything.setOnClickListener {
            startActivity(exploreArchiveIntent)
        }
        // Opens the same "discover_all" section as the explore-everything controls.
        binding.sections.btnExploreRecommended.setOnClickListener {
            val intent = Intent(requireContext(), ContentDiscoveryActivity::class.java)
            intent.putExtra("section_type", "discover_all")
            startActivity(intent)
        }

        // Returns to Discover by the same path as the Discover chip and the back press.
        binding.btnBackToDiscover.setOnClickListener {
            switchTab("discover")
        }
    }

    /**
     * Requests the next page when less than 4000px of content remain below the viewport. Example:
     * child height 20000, viewport 2000, scrollY 14500 leaves 20000 − 16500 = 3500, so
     * loadMoreContent runs. The listener fires on every scroll step, so the isLoadMoreLoading
     * check skips calls while a page is in flight.
     */
    private fun setupScrollListener() {
        binding.mainScrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, _ ->
            val view = v.getChildAt(0) ?: return@OnScrollChangeListener
            val totalHeight = view.height
            val visibleHeight = v.height
            
            // Trigger pre-emptive fetching when scrolled within 4000px of the physical bottom
            if (totalHeight - (scrollY + visibleHeight) < 4000 && !homeViewModel.homeState.value.isLoadMoreLoading) {
                homeViewModel.loadMoreContent()
            }
        })
    }

    /**
     * Maps chip keys and aliases to the category names used by the view model and the chip map,
     * with unknown values falling back to "Discover". Example: "stories" becomes "story" for
     * filtering and chips, while the title comes from the else branch as "Stories". Each switch
     * scrolls to the top and swaps which of the two layouts is visible.
     */
    private fun switchTab(category: String) {
        val normalizedCategory = when (category.lowercase()) {
            "discover" -> "Discover"
            "music", "songs" -> "music"
            "audiobook" -> "audiobook"
            "story", "stories" -> "story"
            "podcast" -> "podcast"
            "islamic" -> "islamic"
            "wellness" -> "wellness"
            else -> "Discover"
        }

        homeViewModel.filterByCategory(normalizedCategory)
        // Uses the normalized key so it matches a key in updateChipSelection's map.
        updateChipSelection(normalizedCategory)
        
        // Scroll back to the top
        binding.mainScrollView.smoothScrollTo(0, 0)

        // Every return to Discover, by chip, back button or back press, calls refreshContent.
        if (normalizedCategory == "Discover") {
            binding.discoverLayout.visibility = View.VISIBLE
            binding.categorizedLayout.visibility = View.GONE
            // Refresh content whenever returning to Discover
            homeViewModel.refreshContent()
        } else {
            binding.discoverLayout.visibility = View.GONE
            binding.categorizedLayout.visibility = View.VISIBLE
            
            // Tab title update
            binding.tvTabTitle.text = when(category) {
                "music" -> "Songs"
                "story" -> "Stories"
                "audiobook" -> "Audiobooks"
                "podcast" -> "Podcast"
                "islamic" -> "Islamic"
                "wellness" -> "Wellness"
                else -> category.replaceFirstChar { it.uppercase() }
            }
            homeViewModel.filterByCategory(category)
        }
    }

    /**
     * Starts three collectors on viewLifecycleOwner's scope; they are cancelled when the view is
     * destroyed, so they touch binding only while it exists.
     */
    private fun observeData() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Each emission redraws the whole screen: spinner, fade-in, five lists, cover
            // prefetch, last-played card, hero and paging controls.
            homeViewModel.homeState.collect { state ->
                binding.pbHomeLoading.visibility = if (state.isLoading && !state.isCached) View.VISIBLE else View.GONE
                
                // Reveal UI once loading is done or content is available
                if ((!state.isLoading || state.allContent.isNotEmpty()) && binding.mainScrollView.alpha < 1f) {
                    // The alpha check keeps later emissions from restarting the 120ms fade once
                    // the view is fully shown.
                    binding.mainScrollView.animate().alpha(1f).setDuration(120L).start()
                }
                
                // For smooth UI transitions, we submit the mapped results and trigger a requestLayout on complete
                newReleasesAdapter.submitList(state.newReleases)
                trendingAdapter.submitList(state.trendingContent)
                recommendedAdapter.submitList(state.recommendedContent)
                // The category list and the discovery feed receive the same allContent list.
                categorizedAdapter.submitList(state.allContent)
                // The callback runs once the diff is applied, and requestLayout lets the scroll
                // view measure the new rows.
                allAudiosDiscoveryAdapter.submitList(state.allContent) {
                    binding.mainScrollView.requestLayout() // Force layout refresh for smooth vertical anchoring
                }

                // Pre-cache images to eliminate white placeholder flickering during fast or endless scrolling
                prefetchCovers(state.newReleases.filterIsInstance<AudioContent>().take(15))
                // Only the first 15 items of each horizontal row are prefetched; the vertical feed
                // is not.
                prefetchCovers(state.trendingContent.filterIsInstance<AudioContent>().take(15))
                prefetchCovers(state.recommendedContent.filterIsInstance<AudioContent>().take(15))


                // Update Bento Grid Last Played
                state.lastPlayedContent?.let { last ->
                    binding.bentoGridSection.let { bento ->
                        bento.cardLastPlayedLarge.visibility = View.VISIBLE
                        // Shown only when lastPlayedContent is present and hidden otherwise.
                        bento.tvBentoTitle.text = last.title
                        
                        // Bento image loading
                        val imageLoader = Coil.imageLoader(bento.ivBentoMain.context)
                        // The BENTO_ prefix with the item id keeps this 600px image in its own
                        // memory and disk cache entries, apart from the default-keyed card copies
                        // of the same cover URL.
                        val request = ImageRequest.Builder(bento.ivBentoMain.context)
                            .data(last.coverUrl)
                            .target(bento.ivBentoMain)
                            .apply {
                                memoryCacheKey(MemoryCache.Key("BENTO_${last.id}"))
                                diskCacheKey("BENTO_${last.id}")
                                crossfade(30) // Short 30ms crossfade
                                allowHardware(true)
                                size(600)
                            }
                            .build()
                        imageLoader.enqueue(request)
                        
                        // Progress in percent: position 90000ms over duration 360000ms gives
                        // 9000000 / 360000 = 25. A duration of zero or less skips the division and
                        // hides the bar with INVISIBLE, which keeps its space.
                        if (state.lastPlayedDurationMs > 0) {
                            bento.pbBentoProgress.visibility = View.VISIBLE
                            bento.pbBentoProgress.progress = ((state.lastPlayedPositionMs * 100).toDouble() / state.lastPlayedDurationMs).toInt()
                        } else {
                            bento.pbBentoProgress.visibility = View.INVISIBLE
                        }
                        // Listeners are replaced on every emission and capture that emission's
                        // item.
                        bento.btnBentoPlay.setOnClickListener { launchPlayer(last) }
                        bento.cardLastPlayedLarge.setOnClickListener { launchPlayer(last) }
                    } ?: run {
                        binding.bentoGridSection.cardLastPlayedLarge.visibility = View.GONE
                    }
                } ?: run { binding.bentoGridSection.cardLastPlayedLarge.visibility = View.GONE }

                // Update Hero Visual Showcase
                state.heroBento?.let { hero ->
                    binding.heroTitle.text = hero.title
                    // Author and type tags
                    binding.tvHeroAuthor.text = "👤 ${hero.author}"
                    // Shows the type in upper case, e.g. "podcast" as "PODCAST"; a null hero
                    // leaves the earlier hero text and image in place.
                    binding.tvHeroNarrator.text = "🎙️ ${hero.type.uppercase()}"

                    // Loaded at 800px with no crossfade.
                    val imageLoaderRequest = ImageRequest.Builder(requireContext())
                        .data(hero.coverUrl)
                        .target(binding.heroImage)
                        .crossfade(false)
                        .memoryCachePolicy(CachePolicy.ENABLED)
                        .size(800)
                        .build()
                    Coil.imageLoader(requireContext()).enqueue(imageLoaderRequest)
                }

                binding.pbLoadMoreUniversal.visibility = if (state.isLoadMoreLoading) View.VISIBLE else View.GONE
                // The button shows only when more pages exist, none is loading and the feed has
                // items.
                binding.btnLoadMoreUniversal.visibility = if (state.isPaginationEnd || state.isLoadMoreLoading || state.allContent.isEmpty()) View.GONE else View.VISIBLE
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Only the Authenticated state acts; other states leave the greeting and avatar as
            // they are. Rebuilding the greeting first keeps names from piling up across emissions.
            authViewModel.authState.collect { state ->
                if (state is AuthState.Authenticated) {
                    // Only the first word of the display name is used, after the time-based text of
                    // updateGreeting. A null name leaves that text alone.
                    updateGreeting()
                    state.user.displayName?.split(" ")?.firstOrNull()?.let { binding.tvGreeting.append(" $it!") }
                    state.user.profileImageUrl?.let { url -> 
                        Coil.imageLoader(binding.ivProfileAvatar.context).enqueue(
                            ImageRequest.Builder(binding.ivProfileAvatar.context)
                                .data(url).target(binding.ivProfileAvatar).build()
                        )
                    }
                }
            }
        }
        
        // Wallet Vault visibility
        viewLifecycleOwner.lifecycleScope.launch {
            // A balance of 1 or more shows the chip with the balance as text; 0 or less hides it.
            authViewModel.walletBalance.collect { balance ->
                if (balance >= 1) {
                    binding.walletChip.visibility = View.VISIBLE
                    binding.tvWalletBalance.text = "⬡  Vault ${balance}"
                } else {
                    binding.walletChip.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Invalid items open no sheet; the sheet is shown under the tag "CurateBottomSheet".
     */
    private fun showCurateSheet(content: AudioContent) {
        if (!content.isValid) return
        CurateBottomSheet.newInstance(content)
            .show(parentFragmentManager, "CurateBottomSheet")
    }

    /**
     * Audiobooks and podcasts, or taps without a list, load only the tapped item; other types load
     * the whole list from the tapped position. Example: a "music" card at index 3 of a 10-item row
     * loads all 10 items starting at 3. The item is also sent to PlayerActivity as a Serializable
     * extra.
     */
    private fun launchPlayer(content: AudioContent, fullList: List<AudioContent>? = null) {
        if (!content.isValid) return
        
        // Playback modes:
        // 1. Audiobooks and Podcasts ALWAYS play in isolation (no continuous queue).
        // 2. Other content follows the continuous Playlist queue behavior.
        val isIsolatedContent = content.type == "audiobook" || content.type == "podcast"

        if (fullList != null && fullList.isNotEmpty() && !isIsolatedContent) {
            // If the tapped id is missing from the list, indexOfFirst gives -1, which is raised to
            // 0 so the queue starts at the first item.
            val index = fullList.indexOfFirst { it.id == content.id }.coerceAtLeast(0)
            playerViewModel.loadPlaylist(fullList, index)
        } else {
            // Always clear and load only the single selected file without appending list.
            playerViewModel.loadContent(content)
        }
        
        // Launch PlayerActivity
        val intent = Intent(requireContext(), PlayerActivity::class.java).apply {
            putExtra("content", content as Serializable)
            // REORDER_TO_FRONT reuses a running PlayerActivity instead of stacking a new one.
            addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) // Bring an existing player to the front
        }
        startActivity(intent)
    }

    private fun updateGreeting() {
        // Hours 0–4 pick one of four late-night phrases at random; 21–23 fall to the else branch.
        // Each phrase ends in a comma so the auth collector can append a first name.
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        val midnightSubOptions = listOf("Midnight Melodies,", "Stargazing Mode,", "Insomniac Mode,", "Quiet Hours,")
        binding.tvGreeting.text = when (hour) {
            in 0..4 -> midnightSubOptions[Random().nextInt(midnightSubOptions.size)]
            in 5..11 -> "Good Morning,"
            in 12..16 -> "Good Afternoon,"
            in 17..20 -> "Good Evening,"
            else -> "Awaaz Elite Session,"
        }
    }

    private fun updateChipSelection(selectedCategory: String) {
        // Keys must match switchTab's normalized values; a key not in the map leaves every chip
        // unselected.
        val chips = mapOf(
            "Discover" to binding.btnDiscover,
            "music" to binding.btnSongs,
            "audiobook" to binding.btnAudiobooks,
            "story" to binding.btnStories,
            "podcast" to binding.btnPodcasts,
            "islamic" to binding.btnIslamic,
            "wellness" to binding.btnWellness
        )
        // Exactly one chip is selected when the key matches, since each view's state is reset on
        // every call.
        chips.forEach { (cat, view: TextView) ->
            view.isSelected = (cat == selectedCategory)
        }
    }

    /**
     * Preload card image covers into the Coil disk/memory caches so that as user 
     * scrolls down they never face empty cards or loading placeholders.
     */
    private fun prefetchCovers(items: List<AudioContent>) {
        // With no target, these requests only fill Coil's memory and disk caches; items with an
        // empty cover URL are skipped.
        if (items.isEmpty()) return
        val loader = Coil.imageLoader(requireContext())
        items.forEach { item ->
            if (item.coverUrl.isNotEmpty()) {
                val request = ImageRequest.Builder(requireContext())
                    .data(item.coverUrl)
                    .memoryCachePolicy(CachePolicy.ENABLED)
                    .diskCachePolicy(CachePolicy.ENABLED)
                    .build()
                loader.enqueue(request)
            }
        }
    }

    private fun setupBackNavigation() {
        // In the category view, back returns to Discover. On Discover the callback disables
        // itself, dispatches back again so the next handler or the activity default runs, then
        // re-enables itself for later presses.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (binding.categorizedLayout.visibility == View.VISIBLE) {
                    switchTab("discover")
                } else {
                    // If already in Discover, allow back to exit fragment/activity normally
                    isEnabled = false
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after super so the delayed ad post and ad callbacks see null and skip their view
        // updates.
        _binding = null
    }
}
