/*
 * Covers the session gate in MainActivity, the login and verification screens, the settings tab,
 * theme handling and the wallet. The seed holds one verified premium user with a user document and
 * one unverified account without one; signedIn picks whose session exists at start, and there is
 * none when it is null. Outcomes are read from Robolectric's queues of started activities and
 * services, and from views after idling the main looper. tearDown also returns AppCompatDelegate's
 * night mode to follow-system, since that mode is process-wide static state that would otherwise
 * carry into later tests.
 */
package com.example.awaazadmain.ui

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.example.awaazadmain.R
import com.example.awaazadmain.di.AwaazViewModelFactory
import com.example.awaazadmain.ui.activity.LoginActivity
import com.example.awaazadmain.ui.activity.MainActivity
import com.example.awaazadmain.ui.activity.VerificationActivity
import com.example.awaazadmain.ui.fragment.SettingsFragment
import com.example.awaazadmain.ui.viewmodel.AuthViewModel
import com.example.awaazadmain.utils.ThemeManager
import com.google.firebase.firestore.FirebaseFirestore
import java.io.File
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
import org.robolectric.shadows.ShadowToast
import standin.Seed

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A fresh reference to users/u1 on each access; updates through it reach screens listening to
     * that document.
     */
    private val userDoc get() = FirebaseFirestore.getInstance().collection("users").document("u1")

    private fun seed(signedIn: String? = null) = Seed.load(
        """{"users": [{"uid": "u1", "displayName": "Amna Khan", "email": "amna@example.com", "profileImageUrl": "",
              "referralCode": "AMNA42", "isPremium": true, "walletBalance": 120}],
            "accounts": [{"email": "amna@example.com", "password": "secret1", "uid": "u1", "displayName": "Amna Khan", "emailVerified": true},
              {"email": "new@example.com", "password": "secret2", "uid": "u2", "displayName": "Nadia", "emailVerified": false}]
            ${signedIn?.let { ""","signedIn": "$it"""" } ?: ""}}"""
    )

    /**
     * Runs only what is due now without moving the clock, unlike the timed idle in the home tests.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Takes the next queued activity start, or null when none is left.
     */
    private fun nextActivity() = shadowOf(app).nextStartedActivity
    /**
     * Pulls started-service intents until one carries the stop action or the queue runs dry;
     * pulled intents are consumed, so a second call only sees later starts.
     */
    private fun stopSent() = generateSequence { shadowOf(app).nextStartedService }
        .any { it.action == "com.example.awaazadmain.ACTION_STOP" }
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Fragment.view(id: Int) = requireView().findViewById<View>(id)
    private fun Fragment.text(id: Int) = (view(id) as TextView).text.toString()

    private fun startMain(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    private fun openSettings(): Pair<MainActivity, SettingsFragment> {
        val main = startMain()
        // Tab index 3 is the settings tab, found again by its fragment_3 tag; the cast fails if
        // another fragment holds that tag.
        main.selectTab(3)
        idle()
        return main to main.supportFragmentManager.findFragmentByTag("fragment_3") as SettingsFragment
    }

    @Before
    fun setUp() {
        Seed.reset()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun tearDown() {
        Seed.reset()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    @Test
    fun gateSendsEachKindOfSessionToItsScreen() {
        seed()
        val signedOut = startMain()
        // With no session, the gate both sends the playback service its stop action and opens
        // login.
        assertTrue(stopSent())
        assertEquals(LoginActivity::class.java.name, nextActivity().component!!.className)
        assertTrue(signedOut.isFinishing)

        // Reset before each reseed so the previous session does not carry over.
        Seed.reset()
        seed(signedIn = "new@example.com")
        val unverified = startMain()
        assertEquals(VerificationActivity::class.java.name, nextActivity().component!!.className)
        assertTrue(unverified.isFinishing)

        Seed.reset()
        seed(signedIn = "amna@example.com")
        val verified = startMain()
        // A verified session starts no other activity and MainActivity stays open.
        assertNull(nextActivity())
        assertFalse(verified.isFinishing)
    }

    @Test
    fun loginRefusesEachBadFieldBeforeSigningIn() {
        seed()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get().also { idle() }
        val email = login.findViewById<EditText>(R.id.etEmail)
        val password = login.findViewById<EditText>(R.id.etPassword)
        // Sets both fields, submits and checks that the expected field carries the expected error;
        // each case below breaks one field while keeping the other valid.
        fun submit(e: String, p: String, field: EditText, message: Int) {
            email.setText(e)
            password.setText(p)
            login.findViewById<View>(R.id.btnLogin).performClick()
            idle()
            assertEquals(login.getString(message), field.error?.toString())
        }
        submit("", "secret1", email, R.string.error_empty_email)
        submit("amna@", "secret1", email, R.string.error_invalid_email)
        submit("amna@example.com", "", password, R.string.error_empty_password)
        // Five characters is refused as too short, while the seven-character seeded password is
        // accepted in the next test.
        submit("amna@example.com", "12345", password, R.string.error_short_password)
        assertNull(nextActivity())
        // An empty status label and no started activity show that no sign-in was attempted for any
        // of these inputs.
        assertEquals("", login.text(R.id.statusLabel))
    }

    @Test
    fun loginShowsTheWrongPasswordErrorThenOpensTheApp() {
        seed()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get().also { idle() }
        fun submit(p: String) {
            login.findViewById<EditText>(R.id.etEmail).setText("amna@example.com")
            login.findViewById<EditText>(R.id.etPassword).setText(p)
            login.findViewById<View>(R.id.btnLogin).performClick()
            idle()
        }
        submit("wrongpass")
        // A wrong password keeps the user on login with an error in the status label.
        assertTrue(login.text(R.id.statusLabel).contains("incorrect"))
        assertNull(nextActivity())

        submit("secret1")
        assertEquals(MainActivity::class.java.name, nextActivity().component!!.className)
        assertTrue(login.isFinishing)
    }

    @Test
    fun unverifiedLoginVerifiesThenOpensTheApp() {
        seed()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get().also { idle() }
        login.findViewById<EditText>(R.id.etEmail).setText("new@example.com")
        login.findViewById<EditText>(R.id.etPassword).setText("secret2")
        login.findViewById<View>(R.id.btnLogin).performClick()
        idle()
        assertEquals(VerificationActivity::class.java.name, nextActivity().component!!.className)

        // Built without an intent, so the screen takes the address from the session the login left
        // behind.
        val verification = Robolectric.buildActivity(VerificationActivity::class.java).setup().get().also { idle() }
        assertTrue(verification.text(R.id.tvSubtitle).contains("new@example.com"))
        verification.findViewById<View>(R.id.btnCheckVerification).performClick()
        idle()
        assertTrue(verification.text(R.id.statusLabel).contains("not verified"))
        assertNull(nextActivity())

        verification.findViewById<View>(R.id.btnResendEmail).performClick()
        idle()
        assertTrue(verification.text(R.id.statusLabel).contains("sent again"))
        // Resending is checked against the list of addresses Seed records as sent.
        assertEquals(listOf("new@example.com"), Seed.sentVerificationEmails)

        // Only after the account is marked verified does the same check open MainActivity.
        Seed.verifyEmail("new@example.com")
        verification.findViewById<View>(R.id.btnCheckVerification).performClick()
        idle()
        assertEquals(MainActivity::class.java.name, nextActivity().component!!.className)
        assertTrue(verification.isFinishing)
    }

    @Test
    fun settingsShowsTheUserDocument() {
        seed(signedIn = "amna@example.com")
        val (_, settings) = openSettings()
        assertEquals("Amna Khan", settings.text(R.id.tvProfileName))
        assertEquals("amna@example.com", settings.text(R.id.tvProfileEmail))
        assertEquals("AMNA42", settings.text(R.id.tvMyReferralCode))
        // The seeded user is premium, so the plan label names the subscription and the premium
        // divider shows.
        assertEquals("Awaaz Subscription", settings.text(R.id.tvMembershipStatus))
        assertEquals(View.VISIBLE, settings.view(R.id.dividerPremiumCard).visibility)

        // Changing the document is enough: the settings screen updates from the snapshot without
        // being reopened.
        userDoc.update("isPremium", false)
        idle()
        assertEquals("Free Plan", settings.text(R.id.tvMembershipStatus))
        assertEquals(View.GONE, settings.view(R.id.dividerPremiumCard).visibility)
    }

    @Test
    fun pickedAvatarIsUploadedToTheUserDocument() {
        seed(signedIn = "amna@example.com")
        val (main, settings) = openSettings()
        val image = File(app.cacheDir, "avatar.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        settings.view(R.id.btnEditProfile).performClick()
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        // Hands back a file URI as the picker result.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        idle()

        // get() returns a task; idling completes it before its result is read, which would
        // otherwise throw.
        val doc = userDoc.get().also { idle() }
        val url = doc.result.getString("profileImageUrl").orEmpty()
        assertTrue(url, url.isNotEmpty())
        val state = ViewModelProvider(settings, AwaazViewModelFactory(app))[AuthViewModel::class.java].authState.value
        // The AuthViewModel scoped to the settings fragment must hold the same uploaded URL and
        // have finished loading.
        assertEquals(url, state.user!!.profileImageUrl)
        assertFalse(state.isLoading)
    }

    @Test
    fun logoutStopsPlaybackAndShowsLogin() {
        seed(signedIn = "amna@example.com")
        val (main, settings) = openSettings()
        settings.view(R.id.btnLogout).performClick()
        idle()
        // Logging out sends the stop action to the playback service, opens login and closes
        // MainActivity.
        assertTrue(stopSent())
        assertEquals(LoginActivity::class.java.name, nextActivity().component!!.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun themeToggleSavesAndAppliesTheMode() {
        seed(signedIn = "amna@example.com")
        val (_, settings) = openSettings()
        // Not idled: Robolectric's recreation of the activity for the new mode is slow and not under test.
        settings.view(R.id.btnThemeDark).performClick()
        // Mode 1 is stored and maps to MODE_NIGHT_YES, as the mapping test below also checks.
        assertEquals(1, ThemeManager.getThemeMode(app))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun themeModeMapping() {
        mapOf(0 to AppCompatDelegate.MODE_NIGHT_NO, 1 to AppCompatDelegate.MODE_NIGHT_YES,
            2 to AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM).forEach { (mode, night) ->
            ThemeManager.setThemeMode(app, mode)
            assertEquals(night, AppCompatDelegate.getDefaultNightMode())
        }
        ThemeManager.setThemeMode(app, 1)
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        // The default was just reset to follow-system, so only init reading the stored mode 1 can
        // bring back MODE_NIGHT_YES.
        ThemeManager.init(app)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun referralCodeIsCopiedAndShared() {
        seed(signedIn = "amna@example.com")
        val (_, settings) = openSettings()
        settings.view(R.id.btnCopyCode).performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copy puts the referral code on the clipboard and confirms with a toast.
        assertEquals("AMNA42", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("Code copied to clipboard!", ShadowToast.getTextOfLatestToast())

        settings.view(R.id.btnShareCode).performClick()
        val chooser = nextActivity()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("AMNA42"))
    }

    @Test
    fun walletShowsTheBalanceAndClosesOnBackOrTabSwitch() {
        seed(signedIn = "amna@example.com")
        val main = startMain()
        val fm = main.supportFragmentManager
        main.openWallet()
        idle()
        val wallet = fm.findFragmentByTag("fragment_wallet")!!
        assertTrue(wallet.text(R.id.tvWalletBalance).contains("120"))
        assertTrue(wallet.text(R.id.tvReferralCode).contains("AMNA42"))

        // The balance shown follows the live document, 120 then 150, without reopening the wallet.
        userDoc.update("walletBalance", 150)
        idle()
        assertTrue(wallet.text(R.id.tvWalletBalance).contains("150"))

        wallet.view(R.id.btnBack).performClick()
        idle()
        // Back removes the wallet fragment entirely.
        assertNull(fm.findFragmentByTag("fragment_wallet"))

        main.openWallet()
        idle()
        main.selectTab(1)
        idle()
        // After a tab switch the tag still resolves to the wallet fragment, but it must no longer
        // be added.
        assertFalse(fm.findFragmentByTag("fragment_wallet")!!.isAdded)
    }
}
