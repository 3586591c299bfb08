/*
 * Keeps a signed-in but unverified user on this screen until the email address is confirmed. The
 * check button reloads the current Firebase user and opens MainActivity once isEmailVerified is
 * true. The resend button asks Firebase to send the verification mail again. Both run in
 * lifecycleScope and show any thrown exception's message in the status label.
 */
package com.example.awaazadmain.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.awaazadmain.R
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class VerificationActivity : AppCompatActivity() {

    private val auth = FirebaseAuth.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verification)

        // Empty when there is no current user, so the texts then name no address.
        val email = auth.currentUser?.email.orEmpty()
        val statusLabel = findViewById<TextView>(R.id.statusLabel)
        findViewById<TextView>(R.id.tvSubtitle).text =
            "We sent a verification mail to $email. Open the link in it, then check again."

        findViewById<TextView>(R.id.btnCheckVerification).setOnClickListener {
            lifecycleScope.launch {
                try {
                    // Reload refreshes the user's data from Firebase; without it isEmailVerified
                    // keeps its earlier value. With no current user, both calls are skipped and
                    // the else branch reports the address as not verified.
                    auth.currentUser?.reload()?.await()
                    if (auth.currentUser?.isEmailVerified == true) {
                        startActivity(Intent(this@VerificationActivity, MainActivity::class.java))
                        finish()
                    } else {
                        statusLabel.text = "$email is not verified yet."
                    }
                } catch (e: Exception) {
                    statusLabel.text = e.message
                }
            }
        }

        findViewById<TextView>(R.id.btnResendEmail).setOnClickListener {
            lifecycleScope.launch {
                try {
                    auth.currentUser?.sendEmailVerification()?.await()
                    statusLabel.text = "Verification mail sent again to $email."
                } catch (e: Exception) {
                    statusLabel.text = e.message
                }
            }
        }
    }
}
