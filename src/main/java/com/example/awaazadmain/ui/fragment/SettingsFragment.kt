/*
 * Shows the signed-in user's profile, membership and referral code on a settings screen, and wires
 * its buttons to theme choice, wallet, clipboard, sharing, avatar upload and logout. Two
 * coroutines tied to the view lifecycle collect the view model's authState: one fills the profile
 * views, and the other gates the edit button and shows errors. onViewCreated sets the order, so
 * the theme toggle is checked before its listener exists and the observers and native ad start
 * afterwards. The binding exists only between onCreateView and onDestroyView, so all view access
 * must happen inside that span.
 */
package com.example.awaazadmain.ui.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.example.awaazadmain.R
import com.example.awaazadmain.ads.NativeAdManager
import com.example.awaazadmain.databinding.FragmentSettingsBinding
import com.example.awaazadmain.di.AwaazViewModelFactory
import com.example.awaazadmain.ui.activity.MainActivity
import com.example.awaazadmain.ui.service.PlaybackService
import com.example.awaazadmain.ui.viewmodel.AuthViewModel
import com.example.awaazadmain.utils.SharingUtils
import com.example.awaazadmain.utils.ThemeManager
import kotlinx.coroutines.launch

class SettingsFragment : Fragment() {

    private var _binding: FragmentSettingsBinding? = null
    /**
     * Throws if read outside the view's lifetime, which is why the collectors run in the view
     * lifecycle scope and are cancelled before the backing field is cleared.
     */
    private val binding get() = _binding!!

    /**
     * Created lazily on first access because requireActivity cannot be called while the fragment's
     * properties are being initialized.
     */
    private val authViewModel: AuthViewModel by lazy {
        ViewModelProvider(
            this,
            AwaazViewModelFactory(requireActivity().application)
        )[AuthViewModel::class.java]
    }

    /**
     * Registered as a property initializer because result launchers must be registered before the
     * fragment is created. A null uri, which comes from a cancelled picker, does nothing.
     */
    private val imagePickerLauncher = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        uri?.let { selectedUri ->
            val currentUser = authViewModel.authState.value.userId
            // If the current auth state has no userId, the chosen image is dropped silently and no
            // toast is shown.
            if (currentUser != null) {
                authViewModel.uploadProfileImage(currentUser, selectedUri)
                Toast.makeText(requireContext(), "Uploading your new avatar...", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadUserData()
        initThemeToggles()
        setupListeners()
        observeAuthState()
        setupAds()
    }

    private fun setupAds() {
        try {
            // Exceptions thrown synchronously are logged and swallowed so that an ad failure never
            // breaks the screen.
            NativeAdManager.loadAndPopulate(
                requireActivity(),
                binding.settingsNativeAdContainer
            )
        } catch (e: Exception) {
            Log.e("SettingsFragment", "Native ad failed to load", e)
        }
    }

    private fun loadUserData() {
        viewLifecycleOwner.lifecycleScope.launch {
            // This runs again on every authState emission. A null user leaves the previous values
            // on screen instead of clearing them.
            authViewModel.authState.collect { state ->
                val user = state.user
                if (user != null) {
                    binding.tvProfileName.text = user.displayName
                    binding.tvProfileEmail.text = user.email

                    // An empty profileImageUrl falls back to a generated avatar address seeded
                    // with the display name, and ic_person shows while the image loads.
                    Glide.with(this@SettingsFragment)
                        .load(user.profileImageUrl.ifEmpty { "https://api.dicebear.com/7.x/avataaars/svg?seed=${user.displayName}" })
                        .placeholder(R.drawable.ic_person)
                        .into(binding.imgProfileAvatar)

                    // Handle Referral Code
                    binding.tvMyReferralCode.text = user.referralCode.ifEmpty { "AWAAZ-..." }

                    // Subscription status
                    if (user.isPremium) {
                        binding.tvMembershipStatus.text = "Awaaz Subscription"
                        binding.tvMembershipStatus.setTextColor(
                            resources.getColor(R.color.app_primary, null)
                        )
                        // Both branches set the text, colour and divider visibility, so a change
                        // in isPremium fully repaints the card.
                        binding.dividerPremiumCard.visibility = View.VISIBLE
                    } else {
                        binding.tvMembershipStatus.text = "Free Plan"
                        binding.tvMembershipStatus.setTextColor(resources.getColor(R.color.text_secondary, null))
                        binding.dividerPremiumCard.visibility = View.GONE
                    }
                }
            }
        }
    }

    private fun setupListeners() {
        binding.btnLogout.setOnClickListener {
            // Stop PlaybackService before logging out
            try {
                // The stop intent is sent before logout. If starting the service fails, the error
                // is only logged and logout still proceeds.
                val stopIntent = Intent(requireContext(), PlaybackService::class.java).apply {
                    action = PlaybackService.ACTION_STOP
                }
                requireContext().startService(stopIntent)
            } catch (e: Exception) {
                Log.e("SettingsFragment", "Error sending stop intent to PlaybackService", e)
            }
            authViewModel.logout()
        }

        binding.btnEditProfile.setOnClickListener {
            imagePickerLauncher.launch("image/*")
        }

        binding.themeToggleGroup.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (isChecked) {
                // Light saves 0 and dark saves 1, and any other checked id also saves 1.
                // Unchecking a button fires with isChecked false and is ignored, so only the newly
                // checked button writes a mode.
                val mode = when (checkedId) {
                    R.id.btnThemeLight -> 0
                    R.id.btnThemeDark -> 1
                    else -> 1
                }
                ThemeManager.setThemeMode(requireContext(), mode)
            }
        }

        binding.cardReferral.setOnClickListener {
            (requireActivity() as? MainActivity)?.openWallet()
        }

        binding.btnWithdrawSettings.setOnClickListener {
            (requireActivity() as? MainActivity)?.openWallet()
        }

        // Copy referral code to clipboard
        binding.btnCopyCode.setOnClickListener {
            // Copies whatever the view currently shows, so when referralCode is empty this is the
            // fallback text set in loadUserData, not a real code.
            val code = binding.tvMyReferralCode.text.toString()
            val clipboard = requireContext().getSystemService(android.content.Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Awaaz Referral Code", code)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(requireContext(), "Code copied to clipboard!", Toast.LENGTH_SHORT).show()
        }

        // Share referral code
        binding.btnShareCode.setOnClickListener {
            // Like the copy button, this reads the displayed text and can therefore share the
            // fallback text.
            val code = binding.tvMyReferralCode.text.toString()
            SharingUtils.shareAppWithReferral(requireContext(), code)
        }
    }

    private fun initThemeToggles() {
        val currentMode = ThemeManager.getThemeMode(requireContext())
        // Stored modes 0 and 1 map directly. Any other value is treated as following the system,
        // so the toggle shows dark only when the configuration's night bits equal
        // UI_MODE_NIGHT_YES.
        val checkedId = when (currentMode) {
            0 -> R.id.btnThemeLight
            1 -> R.id.btnThemeDark
            else -> {
                // Match current system theme
                val nightModeFlags = requireContext().resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK
                if (nightModeFlags == android.content.res.Configuration.UI_MODE_NIGHT_YES) R.id.btnThemeDark else R.id.btnThemeLight
            }
        }
        // This runs before setupListeners attaches the toggle listener, so the check stores nothing
        // and a system-following mode stays saved as it is.
        binding.themeToggleGroup.check(checkedId)
    }

    private fun observeAuthState() {
        viewLifecycleOwner.lifecycleScope.launch {
            authViewModel.authState.collect { state ->
                binding.btnEditProfile.isEnabled = !state.isLoading
                if (state.error != null) {
                    // clearError runs right after the toast so each error is shown once. Without
                    // it, every later emission would toast the same error again.
                    Toast.makeText(requireContext(), state.error, Toast.LENGTH_SHORT).show()
                    authViewModel.clearError()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the view hierarchy be garbage-collected while the fragment
        // instance survives, for example on the back stack.
        _binding = null
    }
}
