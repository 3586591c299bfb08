/*
 * Runs the search screen: a text box, a category grid, recent and trending lists and a results
 * list all feed a SearchViewModel and are redrawn from its single state flow. Typing, voice input,
 * recent-search taps and "Did you mean?" all end up changing the search text or calling
 * onQueryChanged, while category cards call filterByCategory or clearSearch. The collector in
 * observeSearchState then decides which layouts are visible from discover mode, query, selected
 * category and the fragment-local currentFilter. Tapping content loads a queue or a single item
 * into an activity-scoped PlayerViewModel and then opens PlayerActivity.
 */
package com.example.awaazadmain.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import coil.Coil
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.example.awaazadmain.R
import com.example.awaazadmain.ads.NativeAdManager
import com.example.awaazadmain.data.model.AudioContent
import com.example.awaazadmain.databinding.FragmentSearchBinding
import com.example.awaazadmain.di.AwaazViewModelFactory
import com.example.awaazadmain.ui.activity.MainActivity
import com.example.awaazadmain.ui.activity.PlayerActivity
import com.example.awaazadmain.ui.adapter.CategoryAdapter
import com.example.awaazadmain.ui.adapter.ContentAdapter
import com.example.awaazadmain.ui.adapter.RecentSearchAdapter
import com.example.awaazadmain.ui.adapter.SearchCategory
import com.example.awaazadmain.ui.bottomsheet.CurateBottomSheet
import com.example.awaazadmain.ui.viewmodel.PlayerViewModel
import com.example.awaazadmain.ui.viewmodel.SearchViewModel
import java.io.Serializable
import kotlinx.coroutines.launch

/**
 * Search Fragment.
 * - Loads a native ad into the ad frame.
 * - Shows spelling corrections ("Did you mean?").
 * - Prefetches cover images of trending items and search results.
 * - The center back button is only shown when browsing a category card.
 */
class SearchFragment : Fragment() {

    /**
     * Backing field for the view binding; it is non-null only between onCreateView and
     * onDestroyView.
     */
    private var _binding: FragmentSearchBinding? = null
    /**
     * Throws once the view is destroyed, so code that can run late, such as the state collector,
     * reads _binding instead.
     */
    private val binding get() = _binding!!

    /**
     * Created on first access and scoped to this fragment; requireActivity() means that first
     * access must happen while the fragment is attached.
     */
    private val searchViewModel: SearchViewModel by lazy {
        ViewModelProvider(this, AwaazViewModelFactory(requireActivity().application))[SearchViewModel::class.java]
    }

    /**
     * Uses the activity as owner, so this instance and its playback state outlive this fragment's
     * view.
     */
    private val playerViewModel: PlayerViewModel by lazy {
        ViewModelProvider(
            requireActivity(),
            AwaazViewModelFactory(requireActivity().application)
        )[PlayerViewModel::class.java]
    }

    private lateinit var categoryAdapter: CategoryAdapter
    private lateinit var contentAdapter: ContentAdapter
    private lateinit var recentSearchAdapter: RecentSearchAdapter
    private lateinit var trendingSearchAdapter: ContentAdapter
    /**
     * Key of the selected category card, or null when not browsing a category; kept beside the
     * view model state and checked by the history and discover-mode logic.
     */
    private var currentFilter: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSearchBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Initially hide the scroll view until the first state is shown
        binding.searchScrollView.visibility = View.GONE

        // Order matters: the adapters are lateinit, and the collector started in
        // observeSearchState runs at once and uses them, so setupRecyclerView must come before it.
        setupRecyclerView()
        setupCategoryGrid()
        setupSearchInput()
        setupVoiceSearch()
        setupScrollListener()
        setupBackTransition()
        observeSearchState()
        setupRecentSearches()
        setupIntelligenceSuggestions()
        setupAds()
        setupHeader()
    }

    private fun setupHeader() {
        // Taps on the logo and brand pass 0 to MainActivity.selectTab, and the profile button
        // passes 3; if the host is not MainActivity, the taps do nothing.
        binding.ivAppLogo.setOnClickListener {
            (activity as? MainActivity)?.selectTab(0)
        }
        binding.tvAppBrand.setOnClickListener {
            (activity as? MainActivity)?.selectTab(0)
        }
        binding.btnUserProfile.setOnClickListener {
            (activity as? MainActivity)?.selectTab(3)
        }
    }

    private fun setupIntelligenceSuggestions() {
        // Tap "Did you mean?" to auto correct
        binding.tvSpellingCorrection.setOnClickListener {
            // Reads the current state snapshot at tap time rather than the text shown in the
            // suggestion view.
            val correction = searchViewModel.searchState.value.spellingCorrection
            if (correction != null) {
                binding.etSearch.setText(correction)
                // Moves the cursor to the end of the corrected text.
                binding.etSearch.setSelection(correction.length)
                searchViewModel.onQueryChanged(correction)
            }
        }
    }

    /**
     * Loads a native ad into the ad frame.
     */
    private fun setupAds() {
        // Catching here stops an ad failure from aborting onViewCreated, which would otherwise
        // skip setupHeader, the only setup step that runs after this.
        try {
            NativeAdManager.loadAndPopulate(requireActivity(), binding.adFrame)
        } catch (e: Exception) {
            Log.e("SearchFragment", "Native ad failed to load", e)
        }
    }

    private fun setupRecyclerView() {
        // A tap queues what the adapter holds at that moment; filterIsInstance drops any entry
        // that is not AudioContent before the list goes to launchPlayer.
        contentAdapter = ContentAdapter(
            layoutResId = R.layout.item_audio_card,
            onLongClick = { showCurateSheet(it) },
            onContentClick = { item ->
                val visibleList = contentAdapter.currentList.filterIsInstance<AudioContent>()
                launchPlayer(item, visibleList)
            }
        )
        binding.rvSearchGrid.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = contentAdapter
            // The outer NestedScrollView does the scrolling, which is what the load-more scroll
            // listener watches.
            isNestedScrollingEnabled = false
        }

        // Only fills the text box; the TextWatcher then runs the search and updates the history
        // panel.
        recentSearchAdapter = RecentSearchAdapter { query ->
            binding.etSearch.setText(query)
            binding.etSearch.setSelection(query.length)
        }
        binding.rvRecentSearches.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = recentSearchAdapter
        }

        // Trending taps pass no list, so launchPlayer always plays them as a single item.
        trendingSearchAdapter = ContentAdapter(
            layoutResId = R.layout.item_audio_card,
            onContentClick = { content -> launchPlayer(content) }
        )
        binding.rvTrendingSearches.apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            adapter = trendingSearchAdapter
        }

        binding.btnClearHistory.setOnClickListener {
            searchViewModel.removeHistory()
        }
    }

    private fun setupBackTransition() {
        // Both back buttons share this reset. Clearing the text fires the TextWatcher with an
        // empty query before clearSearch runs.
        val backClick = View.OnClickListener {
            currentFilter = null
            binding.etSearch.text?.clear()
            searchViewModel.clearSearch()
        }
        binding.btnResultsBackRight.setOnClickListener(backClick)
        binding.btnBackToDiscovery.setOnClickListener(backClick)
    }

    private fun setupCategoryGrid() {
        // The last argument is the key passed to toggleCategory and the view model; note that
        // "Trending" and "New" keep their capitals.
        val categories = listOf(
            SearchCategory("Songs", R.color.cat_music, R.drawable.ic_music_note, "music"),
            SearchCategory("Audiobooks", R.color.cat_audiobooks, R.drawable.ic_library_advanced, "audiobook"),
            SearchCategory("Islamic", R.color.cat_islamic, R.drawable.ic_heart_advanced, "islamic"),
            SearchCategory("Podcasts", R.color.cat_podcasts, R.drawable.ic_mic, "podcast"),
            SearchCategory("Trending", R.color.cat_trending, R.drawable.ic_trending_up, "Trending"),
            SearchCategory("New Picks", R.color.cat_new_releases, R.drawable.ic_star, "New"),
            SearchCategory("Wellness", R.color.cat_wellness, R.drawable.ic_wellness, "wellness"),
            SearchCategory("Stories", R.color.cat_stories, R.drawable.ic_stories, "story")
        )

        categoryAdapter = CategoryAdapter(categories) { category ->
            toggleCategory(category)
        }

        binding.rvCategoryGrid.apply {
            // Two-column grid of category cards.
            layoutManager = GridLayoutManager(requireContext(), 2)
            adapter = categoryAdapter
            isNestedScrollingEnabled = false
        }
    }

    private fun setupRecentSearches() {
        binding.etSearch.setOnFocusChangeListener { _, hasFocus ->
            updateHistoryVisibility(hasFocus, binding.etSearch.text?.toString() ?: "")
        }
    }

    /**
     * The recent panel appears only if the box has focus, the query is empty, history is non-empty
     * and no category is selected. For example, focus with an empty box and three past queries
     * shows it and hides browse, results header and grid. Otherwise only the panel is hidden, and
     * the state collector restores the other layouts.
     */
    private fun updateHistoryVisibility(hasFocus: Boolean, query: String) {
        val history = searchViewModel.searchState.value.recentSearches
        val isCategoryMode = currentFilter != null

        if (hasFocus && query.isEmpty() && history.isNotEmpty() && !isCategoryMode) {
            binding.recentSearchLayout.visibility = View.VISIBLE
            // Immediately hide main layout views so that nothing bleeds through the header space
            binding.browseAllLayout.visibility = View.GONE
            binding.resultsHeaderLayout.visibility = View.GONE
            binding.rvSearchGrid.visibility = View.GONE
        } else {
            binding.recentSearchLayout.visibility = View.GONE
        }
    }

    private fun showCurateSheet(content: AudioContent) {
        // Invalid items get no curate sheet.
        if (!content.isValid) return
        val sheet = CurateBottomSheet.newInstance(content)
        sheet.show(parentFragmentManager, "CurateBottomSheet")
    }

    private fun launchPlayer(audioContent: AudioContent, fullList: List<AudioContent>? = null) {
        // Invalid items never reach the player.
        if (!audioContent.isValid) return
        
        // Allows topical/category/search lists to be loaded as queue, but keeps Audiobooks and Podcasts as isolated
        val isIsolatedContent = audioContent.type == "audiobook" || audioContent.type == "podcast"
        
        if (!fullList.isNullOrEmpty() && !isIsolatedContent) {
            // indexOfFirst gives -1 when the id is missing, which is raised to 0. With the item at
            // position 4 playback starts at 4, and a missing item starts at 0.
            val startIndex = fullList.indexOfFirst { it.id == audioContent.id }.coerceAtLeast(0)
            playerViewModel.loadPlaylist(fullList, startIndex)
        } else {
            // Audiobooks and podcasts, or taps with no list, load alone instead of as a queue.
            playerViewModel.loadContent(audioContent)
        }
        
        val intent = Intent(requireContext(), PlayerActivity::class.java)
        intent.putExtra("content", audioContent as Serializable)
        // REORDER_TO_FRONT brings an existing PlayerActivity in the task to the front instead of
        // stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(intent)
    }

    private fun toggleCategory(category: String) {
        view?.let {
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Hides the keyboard and drops focus so the focus-dependent history panel stays
            // closed.
            imm.hideSoftInputFromWindow(it.windowToken, 0)
        }
        binding.etSearch.clearFocus()

        // Tapping the selected card again clears the filter; tapping another card replaces it.
        if (currentFilter == category) {
            currentFilter = null
            searchViewModel.clearSearch()
        } else {
            // currentFilter is set before the text is cleared, so the TextWatcher's history check
            // sees category mode and keeps the recent panel hidden.
            currentFilter = category
            binding.etSearch.text?.clear()
            searchViewModel.filterByCategory(category)
        }
    }

    private fun setupSearchInput() {
        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val query = s?.toString() ?: ""
                searchViewModel.onQueryChanged(query)
                // Uses real focus, so text set by code while unfocused never opens the history
                // panel.
                updateHistoryVisibility(binding.etSearch.hasFocus(), query)
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        binding.etSearch.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH) {
                val query = v.text.toString()
                // Queries shorter than 2 characters still consume the action (true is returned)
                // but leave the keyboard and focus as they are; a single letter does nothing.
                if (query.length >= 2) {
                    searchViewModel.onQueryChanged(query)
                    val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                    v.clearFocus()
                }
                true
            } else false
        }
    }

    private fun setupScrollListener() {
        binding.searchScrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, oldScrollY ->
            if (scrollY > oldScrollY) {
                // Example: content 5000 px tall in a 1200 px viewport gives 3800, so loading
                // starts once scrollY reaches 1800. Every downward scroll event inside that zone
                // calls loadMoreDiscover again.
                val bottomScrollY = v.getChildAt(0).measuredHeight - v.measuredHeight
                // Load more once within 2000px of the bottom
                if (scrollY >= bottomScrollY - 2000) {
                    searchViewModel.loadMoreDiscover()
                }
            }
        })
    }

    private fun observeSearchState() {
        // Bound to the view lifecycle, so collection stops when the view is destroyed; each
        // emission still bails if the binding is gone.
        viewLifecycleOwner.lifecycleScope.launch {
            searchViewModel.searchState.collect { state ->
                val currentBinding = _binding ?: return@collect
                
                // Update highlight term in adapter for search result highlighting
                contentAdapter.setSearchTerm(if (state.isDiscoverMode) null else state.searchQuery)

                // Toggle loaders
                currentBinding.pbSearchLoading.visibility = if (state.isSearching) View.VISIBLE else View.GONE
                // Shown separately from the main loader so pagination doesn't hide the page.
                currentBinding.pbLoadMoreSearch.visibility = if (state.isLoadMoreLoading) View.VISIBLE else View.GONE

                // Fade the scroll view in once not searching
                if (!state.isSearching && currentBinding.searchScrollView.visibility != View.VISIBLE) {
                    currentBinding.searchScrollView.visibility = View.VISIBLE
                    currentBinding.searchScrollView.alpha = 0f
                    currentBinding.searchScrollView.animate().alpha(1f).setDuration(120).start()
                }

                recentSearchAdapter.submitList(state.recentSearches)
                // Re-checked on each emission because the history list may have changed.
                updateHistoryVisibility(binding.etSearch.hasFocus(), state.searchQuery)

                // Spelling suggestion
                if (state.spellingCorrection != null && state.searchQuery.isNotEmpty()) {
                    currentBinding.spellingSuggestionLayout.visibility = View.VISIBLE
                    currentBinding.tvSpellingCorrection.text = state.spellingCorrection
                } else {
                    currentBinding.spellingSuggestionLayout.visibility = View.GONE
                }

                // Trending items, with cover prefetch
                trendingSearchAdapter.submitList(state.trendingSearches)
                // Prefetches covers for up to 10 trending items on every emission.
                prefetchCovers(state.trendingSearches.take(10))
                currentBinding.trendingSearchLayout.visibility = if (state.trendingSearches.isNotEmpty() && state.searchQuery.isEmpty()) View.VISIBLE else View.GONE

                // Toggle Main Views
                if (state.isDiscoverMode && state.searchQuery.isEmpty() && currentFilter == null) {
                    currentBinding.browseAllLayout.visibility = View.VISIBLE
                    currentBinding.resultsHeaderLayout.visibility = View.GONE
                    currentBinding.rvSearchGrid.visibility = View.GONE
                    currentBinding.emptyStateLayout.visibility = View.GONE
                } else if (state.selectedCategory != null || state.searchQuery.isNotEmpty()) {
                    currentBinding.browseAllLayout.visibility = View.GONE
                    currentBinding.resultsHeaderLayout.visibility = View.VISIBLE
                    currentBinding.rvSearchGrid.visibility = View.VISIBLE
                    // The empty state waits until loading has finished, so it doesn't flash during
                    // a search.
                    currentBinding.emptyStateLayout.visibility = if (state.searchResults.isEmpty() && !state.isSearching) View.VISIBLE else View.GONE
                    currentBinding.tvResultsCount.visibility = View.GONE

                    // Omit count text, pin back button to right
                    currentBinding.btnResultsBackRight.visibility = View.VISIBLE
                    
                    // Show the center back button only when browsing a category card
                    val isFromCategoryCard = state.selectedCategory != null && state.searchQuery.isEmpty()
                    // Example: selecting "podcast" with an empty box gives the label "All podcast"
                    // and shows the center button; any typed query gives "Search Results" and
                    // hides it.
                    currentBinding.btnBackToDiscovery.visibility = if (isFromCategoryCard) View.VISIBLE else View.GONE
                    
                    currentBinding.tvResultsLabel.text = if (isFromCategoryCard) "All ${state.selectedCategory}" else "Search Results"

                    // Show only valid items and prefetch their covers
                    val safeResults = state.searchResults.filter { it.isValid }
                    contentAdapter.submitList(safeResults)
                    prefetchCovers(safeResults.take(10))
                } else {
                    // This fallback leaves the grid and empty-state views as they were.
                    currentBinding.browseAllLayout.visibility = View.VISIBLE
                    currentBinding.resultsHeaderLayout.visibility = View.GONE
                }
            }
        }
    }

    private fun setupVoiceSearch() {
        binding.btnVoiceSearch.setOnClickListener {
            // The spoken text goes into the box, so the TextWatcher runs the search as if typed.
            val sheet = VoiceSearchBottomSheet { query ->
                binding.etSearch.setText(query)
            }
            sheet.show(parentFragmentManager, "VoiceSearch")
        }
    }

    /** Prefetches cover images into Coil's memory and disk caches */
    private fun prefetchCovers(items: List<AudioContent>) {
        if (items.isEmpty()) return
        val loader = Coil.imageLoader(requireContext())
        // Each request is enqueued and not awaited; items with an empty cover URL are skipped.
        for (item in items) {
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

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy isn't kept alive by this fragment.
        _binding = null
    }
}
