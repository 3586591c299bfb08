package com.example.awaazadmain.utils

import android.content.Context
import android.content.Intent

object SharingUtils {
    /** Opens the share sheet with an invitation that carries the referral code. */
    fun shareAppWithReferral(context: Context, referralCode: String) {
        // Sent as plain text, so any app that accepts text can take it.
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, "Listen with me on Awaaz! Sign up with my referral code $referralCode")
        }
        // The chooser asks every time instead of using a saved default app.
        context.startActivity(Intent.createChooser(send, "Share Awaaz"))
    }
}
