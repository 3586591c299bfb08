/*
 * Shows the wallet balance and referral code of the session kept by the activity's AuthViewModel.
 * The layout is inflated empty, then two coroutines tied to the view's lifecycle copy each new
 * balance, and each signed-in user's referral code, into the text views. The back button pops this
 * fragment off the back stack.
 */
package com.example.awaazadmain.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.example.awaazadmain.R
import com.example.awaazadmain.di.AwaazViewModelFactory
import com.example.awaazadmain.ui.viewmodel.AuthViewModel
import kotlinx.coroutines.launch

/** The wallet over the current tab: balance and referral code of the activity's session. */
class WalletFragment : Fragment() {

    /**
     * Scoped to the activity, so this reads the same AuthViewModel instance as the activity's
     * other screens; lazy, because requireActivity only works once the fragment is attached.
     */
    private val authViewModel: AuthViewModel by lazy {
        ViewModelProvider(requireActivity(), AwaazViewModelFactory(requireActivity().application))[AuthViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_wallet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tvBalance = view.findViewById<TextView>(R.id.tvWalletBalance)
        val tvReferralCode = view.findViewById<TextView>(R.id.tvReferralCode)
        view.findViewById<View>(R.id.btnBack).setOnClickListener { parentFragmentManager.popBackStack() }

        viewLifecycleOwner.lifecycleScope.launch {
            authViewModel.walletBalance.collect { tvBalance.text = "Balance: $it" }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            authViewModel.authState.collect { state ->
                state.user?.let { tvReferralCode.text = "Referral code: ${it.referralCode}" }
            }
        }
    }
}
