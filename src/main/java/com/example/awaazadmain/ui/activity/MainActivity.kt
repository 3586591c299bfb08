/*
 * Hosts the app's main screen: a bottom bar that switches among four tab fragments, a global mini
 * player that mirrors PlayerViewModel state, and an auth gate that sends the user to verification
 * or login. onCreate binds views, wires listeners, starts collecting player state and applies
 * insets. On first creation only, it adds Home and then applies any target_tab extra. Every tab
 * change goes through selectTab, which may show an interstitial before finalizeTabSelection hides
 * the old fragment, shows or adds the new one and removes any wallet fragment. activeIndex is the
 * shared state: it is saved and restored across recreation, and updateTabVisuals reads it.
 */
package com.example.awaazadmain.ui.activity

import android.Manifest
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.example.awaazadmain.R
import com.example.awaazadmain.ads.InterstitialAdManager
import com.example.awaazadmain.di.AwaazViewModelFactory
import com.example.awaazadmain.ui.fragment.HomeFragment
import com.example.awaazadmain.ui.fragment.LibraryFragment
import com.example.awaazadmain.ui.fragment.SearchFragment
import com.example.awaazadmain.ui.fragment.SettingsFragment
import com.example.awaazadmain.ui.fragment.WalletFragment
import com.example.awaazadmain.ui.service.PlaybackService
import com.example.awaazadmain.ui.state.AuthState
import com.example.awaazadmain.ui.viewmodel.AuthViewModel
import com.example.awaazadmain.ui.viewmodel.PlayerViewModel
import coil.load
import java.io.Serializable
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {

    /**
     * Lazy, so the ViewModel is first fetched after the activity is attached; ViewModelProvider
     * keeps the same instance across configuration changes for this activity.
     */
    private val authViewModel: AuthViewModel by lazy {
        ViewModelProvider(this, AwaazViewModelFactory(application))[AuthViewModel::class.java]
    }

    private val playerViewModel: PlayerViewModel by lazy {
        ViewModelProvider(this, AwaazViewModelFactory(application))[PlayerViewModel::class.java]
    }

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity is STARTED; only a denial gets feedback.
     */
    private val requestNotificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (!isGranted) {
            Toast.makeText(this, "Notification permission is required for background playback controls", Toast.LENGTH_LONG).show()
        }
    }

    /* ► Views ...................................................................... */
    private lateinit var tabHome        : View
    private lateinit var tabSearch      : View
    private lateinit var tabLibrary     : View
    private lateinit var tabSettings    : View
    private lateinit var globalMiniPlayer: View
    private lateinit var ivMiniCover    : ImageView
    private lateinit var tvMiniTitle    : TextView
    private lateinit var tvMiniAuthor   : TextView
    private lateinit var btnMiniPlayPause: ImageView
    private lateinit var btnMiniRewind  : ImageView
    private lateinit var btnMiniForward : ImageView
    private lateinit var btnMiniStop    : ImageView
    private lateinit var pbMiniProgress : ProgressBar
    private lateinit var miniBufferingIndicator: View
    private lateinit var bottomNavBar   : View

    /**
     * Doubles as the fragment tag suffix ("fragment_<index>") and as the position in the tab lists
     * of updateTabVisuals; saved under "active_tab".
     */
    private var activeIndex             = 0   // 0-Home,1-Search,2-Library,3-Settings
    /**
     * Counts only switches to Library or Settings and is never reset, so the 3rd, 6th, 9th such
     * switch shows an ad; it is not saved, so it restarts at 0 after recreation.
     */
    private var tabTransitionCount      = 0

    /**
     * setIntent replaces the stored intent so later getIntent calls see this one, then its tab
     * extra is applied to the running activity.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntent(intent)
    }

    /**
     * Acts only when the extra is present; the index goes through selectTab, so a value equal to
     * the current tab is ignored and an ad may show first.
     */
    private fun handleIntent(intent: Intent?) {
        intent?.let {
            if (it.hasExtra("target_tab")) {
                val tabIndex = it.getIntExtra("target_tab", 0)
                selectTab(tabIndex)
            }
        }
    }

    /* ── Lifecycle ─────────────────────────────────────────────── */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Draws edge to edge; applyWindowInsets then lifts the nav bar and mini player above the
        // system bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        
        setContentView(R.layout.activity_main)

        // Restored before setupBottomNavigation so the restored tab is the one highlighted; the
        // fragments themselves come back through the FragmentManager.
        savedInstanceState?.let {
            activeIndex = it.getInt("active_tab", 0)
        }

        // Views must be bound first, since every following setup step reads these lateinit fields.
        initializeViews()
        setupBottomNavigation()
        setupGlobalMiniPlayer()
        observePlayerState()
        applyWindowInsets()

        // On recreation the restored tab wins over the launch intent's target_tab.
        if (savedInstanceState == null) {
            setupFragments()
            handleIntent(intent)
        }

        checkNotificationPermission()
        playerViewModel.resume()
        // repeatOnLifecycle cancels the collection when the activity leaves RESUMED and starts it
        // again on each resume.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) { authViewModel.authState.collect { checkAuthState(it) } }
        }

        // Load ads after a short delay
        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
            InterstitialAdManager.loadAd(this)
            setupBannerAd()
        }, 1000L)
    }

    /**
     * Builds a standard banner AdView in code; if the layout has no mainAdContainer it returns
     * silently, and any exception is only logged so ad failure leaves the screen working.
     */
    private fun setupBannerAd() {
        try {
            val adContainer = findViewById<FrameLayout>(R.id.mainAdContainer) ?: return
            val adView = com.google.android.gms.ads.AdView(this)
            adView.adUnitId = com.example.awaazadmain.ads.AdConstants.BANNER_ID
            adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER)

            val adRequest = com.google.android.gms.ads.AdRequest.Builder().build()
            adContainer.addView(adView)
            adView.loadAd(adRequest)
        } catch (e: Exception) {
            android.util.Log.e("MainActivity", "Banner Ad failed to load", e)
        }
    }

    /**
     * Only the tab index is saved; tabTransitionCount and isVisualizing start over after
     * recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("active_tab", activeIndex)
    }

    private fun checkNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33; below that nothing is
        // requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val permission = Manifest.permission.POST_NOTIFICATIONS
            // Checked on every onCreate, so the request is launched again each time the activity
            // is created without the grant.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                requestNotificationPermissionLauncher.launch(permission)
            }
        }
    }

    /* ── View binding ──────────────────────────────────────── */
    private fun initializeViews() {
        tabHome          = findViewById(R.id.tabHome)
        tabSearch        = findViewById(R.id.tabSearch)
        tabLibrary       = findViewById(R.id.tabLibrary)
        tabSettings      = findViewById(R.id.tabSettings)
        globalMiniPlayer = findViewById(R.id.globalMiniPlayer)
        ivMiniCover      = findViewById(R.id.ivMiniCover)
        tvMiniTitle      = findViewById(R.id.tvMiniTitle)
        tvMiniAuthor     = findViewById(R.id.tvMiniAuthor)
        btnMiniPlayPause = findViewById(R.id.btnMiniPlayPause)
        btnMiniRewind    = findViewById(R.id.btnMiniRewind)
        btnMiniForward   = findViewById(R.id.btnMiniForward)
        btnMiniStop      = findViewById(R.id.btnMiniStop)
        pbMiniProgress   = findViewById(R.id.pbMiniProgress)
        miniBufferingIndicator = findViewById(R.id.miniBufferingIndicator)
        bottomNavBar     = findViewById(R.id.bottomNavBar)
    }

    /* ── Mini Player Handling ──────────────────────────────── */
    private fun setupGlobalMiniPlayer() {
        globalMiniPlayer.setOnClickListener {
            // Does nothing when no content is loaded; the content goes in as a Serializable extra,
            // and REORDER_TO_FRONT brings an existing PlayerActivity forward instead of stacking
            // another.
            playerViewModel.playerState.value.currentContent?.let { content ->
                startActivity(Intent(this, PlayerActivity::class.java).apply {
                    putExtra("content", content as Serializable)
                    addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                })
            }
        }
        btnMiniPlayPause.setOnClickListener { playerViewModel.playPause() }
        btnMiniRewind.setOnClickListener    { playerViewModel.skipPrevious() }
        btnMiniForward.setOnClickListener   { playerViewModel.skipNext() }
        btnMiniStop.setOnClickListener      { playerViewModel.stopAndKillService() }
    }

    private fun observePlayerState() {
        // Collected straight in lifecycleScope, so updates keep arriving from onCreate until
        // destruction, not just while visible.
        lifecycleScope.launch {
            playerViewModel.playerState.collect { state ->
                state.currentContent?.let { content ->
                    if (globalMiniPlayer.visibility != View.VISIBLE) {
                        globalMiniPlayer.visibility = View.VISIBLE
                        globalMiniPlayer.translationY = 200f
                        globalMiniPlayer.animate()
                            .translationY(0f)
                            .setDuration(400)
                            .setInterpolator(DecelerateInterpolator())
                            .start()
                    }
                    // Show current track title, fall back to content title
                    tvMiniTitle.text = state.currentTrackTitle ?: content.title
                    // A marquee TextView only scrolls while selected.
                    tvMiniTitle.isSelected = true
                    tvMiniAuthor.text = content.author

                    ivMiniCover.load(content.coverUrl) {
                        crossfade(true)
                        placeholder(android.R.color.darker_gray)
                    }

                    btnMiniPlayPause.setImageResource(
                        if (state.isPlaying) R.drawable.ic_pause else R.drawable.ic_play
                    )

                    // While buffering, the play/pause button is dimmed to half opacity and the
                    // indicator is shown.
                    if (state.isBuffering) {
                        miniBufferingIndicator.visibility = View.VISIBLE
                        btnMiniPlayPause.alpha = 0.5f
                    } else {
                        miniBufferingIndicator.visibility = View.GONE
                        btnMiniPlayPause.alpha = 1.0f
                    }

                    // The visualizer is optional in the layout; animateVisualizer's flag stops
                    // repeated emissions from stacking animators, and hiding the view does not
                    // stop the running ones.
                    findViewById<View>(R.id.visualizer)?.let { viz ->
                        if (state.isPlaying) {
                            viz.visibility = View.VISIBLE
                            animateVisualizer(viz)
                        } else {
                            viz.visibility = View.GONE
                        }
                    }
                    
                    // Skipped when the duration is unknown or zero, which avoids division by zero
                    // and keeps the last progress; e.g. 45000 ms of 180000 ms gives 4500000 /
                    // 180000 = 25.
                    if (state.durationMs > 0) {
                        val progress = (state.currentPositionMs * 100 / state.durationMs).toInt()
                        pbMiniProgress.progress = progress
                    }
                } ?: run {
                    // The visibility check keeps repeated null emissions from restarting the
                    // slide-out, which moves the player 200 px down over 300 ms and then removes
                    // it from layout.
                    if (globalMiniPlayer.visibility == View.VISIBLE) {
                        globalMiniPlayer.animate()
                            .translationY(200f)
                            .setDuration(300)
                            .withEndAction { globalMiniPlayer.visibility = View.GONE }
                            .start()
                    }
                }
            }
        }
    }

    /* ── Bottom nav ────────────────────────────────────────── */
    private fun setupBottomNavigation() {
        // The list order matches activeIndex, so tab i selects index i.
        listOf(tabHome, tabSearch, tabLibrary, tabSettings).forEachIndexed { i, v ->
            v.setOnClickListener { selectTab(i) }
        }
        updateTabVisuals(activeIndex)
    }

    /**
     * Public so other screens can switch tabs. Only Library and Settings count toward the ad: e.g.
     * Library, Home, Settings, Search, Library makes the count 1, 2, 3, so the last switch waits
     * on showAd and is finished in its callback.
     */
    fun selectTab(index: Int) {
        if (activeIndex == index) return

        when (index) {
            2, 3 -> { // Library & Settings
                tabTransitionCount++
                if (tabTransitionCount % 3 == 0) {
                    InterstitialAdManager.showAd(this) {
                        finalizeTabSelection(index)
                    }
                    return
                }
            }
        }
        finalizeTabSelection(index)
    }

    private fun finalizeTabSelection(index: Int) {
        // activeIndex is replaced first, so the old tag must come from oldIndex.
        val oldIndex = activeIndex
        activeIndex = index

        val oldTag = "fragment_$oldIndex"
        val newTag = "fragment_$index"
        
        val transaction = supportFragmentManager.beginTransaction()
        
        val fm = supportFragmentManager
        // Visited tabs stay in the FragmentManager, hidden, keeping their state; a tab is created
        // only on its first visit.
        var targetFragment = fm.findFragmentByTag(newTag)
        if (targetFragment == null) {
            targetFragment = when (index) {
                1 -> SearchFragment()
                2 -> LibraryFragment()
                3 -> SettingsFragment()
                else -> HomeFragment()
            }
            transaction.add(R.id.fragmentContainer, targetFragment, newTag)
        } else {
            transaction.show(targetFragment)
        }
        
        val currentFragment = fm.findFragmentByTag(oldTag)
        if (currentFragment != null) transaction.hide(currentFragment)

        // Remove wallet if it's there
        val walletFrag = fm.findFragmentByTag("fragment_wallet")
        if (walletFrag != null) {
            transaction.remove(walletFrag)
        }

        // commit is asynchronous, so the fragments change after this returns while the bar visuals
        // update at once.
        transaction.commit()
        updateTabVisuals(activeIndex)
    }

    /**
     * Only Home is created up front under tag "fragment_0"; the isAdded check avoids adding the
     * same instance twice.
     */
    private fun setupFragments() {
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        
        // Initial home fragment
        val activeTag = "fragment_0"
        var activeFrag = fm.findFragmentByTag(activeTag)
        if (activeFrag == null) {
            activeFrag = HomeFragment()
        }
        if (!activeFrag.isAdded) {
            transaction.add(R.id.fragmentContainer, activeFrag, activeTag)
        }
        
        // Committed now, so a target_tab switch right after finds Home and hides it.
        transaction.commitNow()
    }

    /**
     * Added over the current tab rather than replacing it; the back stack entry lets Back pop it
     * with the last two animations, and its tag lets finalizeTabSelection remove it.
     */
    fun openWallet() {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
            .add(R.id.fragmentContainer, WalletFragment(), "fragment_wallet")
            .addToBackStack("wallet")
            .commit()
    }

    /**
     * The parameter shadows the field of the same name.
     */
    private fun updateTabVisuals(activeIndex: Int) {
        listOf(R.id.tabHome, R.id.tabSearch, R.id.tabLibrary, R.id.tabSettings).forEachIndexed { i, tabId ->
            val isActive = (i == activeIndex)
            val tabView = findViewById<View>(tabId)
            val iconView = findViewById<ImageView>(listOf(R.id.icHome, R.id.icSearch, R.id.icLibrary, R.id.icSettings)[i])
            val textView = findViewById<TextView>(listOf(R.id.tvHome, R.id.tvSearch, R.id.tvLibrary, R.id.tvSettings)[i])

            if (tabView != null) {
                // The cast needs each tab to be a direct child of a LinearLayout; weights 1.5
                // versus 1.0 give the active tab 1.5 / 4.5 of the tabs' weighted space, each other
                // tab 1 / 4.5.
                val params = tabView.layoutParams as LinearLayout.LayoutParams
                params.weight = if (isActive) 1.5f else 1.0f
                tabView.layoutParams = params

                tabView.animate().scaleX(if (isActive) 1.05f else 1.0f).scaleY(if (isActive) 1.05f else 1.0f).setDuration(250).start()
                tabView.background = if (isActive) ContextCompat.getDrawable(this, R.drawable.bg_nav_tab_active) else null
            }

            // Theme colors are resolved again for each tab on every call; black and grey are used
            // when the attributes are unset, and each TypedArray is recycled after reading.
            val typedArrayActive = obtainStyledAttributes(intArrayOf(R.attr.colorAppOnBackground))
            val activeColor = typedArrayActive.getColor(0, 0xFF000000.toInt())
            typedArrayActive.recycle()
            
            val typedArrayInactive = obtainStyledAttributes(intArrayOf(R.attr.colorAppTextSecondary))
            val inactiveColor = typedArrayInactive.getColor(0, 0xFF888888.toInt())
            typedArrayInactive.recycle()
            
            iconView?.setColorFilter(if (isActive) activeColor else inactiveColor)
            textView?.setTextColor(if (isActive) activeColor else inactiveColor)
            
            // The active label fades in from transparent; inactive labels fade out over 150 ms and
            // are then removed from layout, which also runs for labels already hidden.
            if (isActive) {
                textView?.visibility = View.VISIBLE
                textView?.alpha = 0f
                textView?.animate()?.alpha(1f)?.setDuration(250)?.start()
            } else {
                textView?.animate()?.alpha(0f)?.setDuration(150)?.withEndAction { textView.visibility = View.GONE }?.start()
            }
        }
    }

    /**
     * Never reset here, so the bar animations are started at most once.
     */
    private var isVisualizing = false
    private fun animateVisualizer(visualizer: View) {
        if (isVisualizing) return
        isVisualizing = true

        val bars = listOf(
            visualizer.findViewById<View>(R.id.bar1),
            visualizer.findViewById<View>(R.id.bar2),
            visualizer.findViewById<View>(R.id.bar3),
            visualizer.findViewById<View>(R.id.bar4)
        )

        val maxScales = listOf(0.6f, 1.0f, 0.8f, 0.9f)
        val durations = listOf(450L, 600L, 500L, 550L)

        // Each bar scales between 0.3 and its own maximum, reversing forever; the differing
        // durations keep the bars out of step.
        bars.forEachIndexed { index, bar ->
            val scaleAnimation = ObjectAnimator.ofFloat(bar, "scaleY", 0.3f, maxScales[index]).apply {
                duration = durations[index]
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
            }
            scaleAnimation.start()
        }
    }

    /** Runs on each resume and on every auth state change while resumed (e.g. a logout). */
    private fun checkAuthState(state: AuthState) {
        when (state) {
            is AuthState.Authenticated -> {
                // User is logged in
            }
            is AuthState.RequiresVerification -> {
                // finish removes this screen so Back from verification does not return here.
                startActivity(Intent(this, VerificationActivity::class.java))
                finish()
            }
            is AuthState.Unauthenticated -> {
                // A loading Unauthenticated state is skipped so no redirect happens before the
                // check completes.
                if (!state.isLoading) {
                    // Stop background playback if logged out
                    try {
                        val serviceIntent = Intent(this, PlaybackService::class.java).apply {
                            action = PlaybackService.ACTION_STOP
                        }
                        // startService can throw when the app is in the background on newer
                        // Android versions; the error is only logged and login still opens.
                        startService(serviceIntent)
                    } catch (e: Exception) {
                        android.util.Log.e("MainActivity", "Error stopping service", e)
                    }
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }
            }
        }
    }

    private fun applyWindowInsets() {
        // Runs on every insets dispatch; the casts need both views to sit directly in a
        // FrameLayout.
        ViewCompat.setOnApplyWindowInsetsListener(bottomNavBar) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            
            // Adjust bottom nav bar margin to sit above the system navigation bar
            val navParams = view.layoutParams as FrameLayout.LayoutParams
            val density = resources.displayMetrics.density
            // Base visual margin of 12dp + system gesture area
            navParams.bottomMargin = (12 * density).toInt() + systemBars.bottom
            view.layoutParams = navParams

            // Adjust global mini player to sit above the bottom nav
            val miniParams = globalMiniPlayer.layoutParams as FrameLayout.LayoutParams
            // Base visual margin of 92dp + system gesture area
            miniParams.bottomMargin = (92 * density).toInt() + systemBars.bottom
            globalMiniPlayer.layoutParams = miniParams

            // Insets are returned unconsumed, so child views still receive them.
            insets
        }
    }
}
