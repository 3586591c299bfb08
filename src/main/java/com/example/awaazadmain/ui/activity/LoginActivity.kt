/*
 * Signs a user in with email and password and moves on once AuthViewModel reports a signed-in
 * state. attemptLogin validates the fields locally and calls login only when every check passes.
 * The collector in onCreate reacts to each AuthState. It routes to MainActivity or
 * VerificationActivity, and copies the loading flag and error message onto the button, spinner and
 * status label.
 */
package com.example.awaazadmain.ui.activity

import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.example.awaazadmain.R
import com.example.awaazadmain.di.AwaazViewModelFactory
import com.example.awaazadmain.ui.state.AuthState
import com.example.awaazadmain.ui.viewmodel.AuthViewModel
import kotlinx.coroutines.launch

class LoginActivity : AppCompatActivity() {

    private val authViewModel: AuthViewModel by lazy {
        ViewModelProvider(this, AwaazViewModelFactory(application))[AuthViewModel::class.java]
    }

    private lateinit var etEmail: EditText
    private lateinit var etPassword: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        etEmail = findViewById(R.id.etEmail)
        etPassword = findViewById(R.id.etPassword)
        val btnLogin = findViewById<Button>(R.id.btnLogin)
        val pbLoading = findViewById<ProgressBar>(R.id.pbLoading)
        val statusLabel = findViewById<TextView>(R.id.statusLabel)

        btnLogin.setOnClickListener { attemptLogin() }

        // Collected for as long as the activity's lifecycleScope lives, so each emitted state is
        // rendered.
        lifecycleScope.launch {
            authViewModel.authState.collect { state ->
                // A signed-in account leaves for the app, or for verification while unverified.
                val next = when (state) {
                    is AuthState.Authenticated -> MainActivity::class.java
                    is AuthState.RequiresVerification -> VerificationActivity::class.java
                    is AuthState.Unauthenticated -> null
                }
                // The isFinishing check stops a state that arrives after finish() from starting
                // the next screen a second time.
                if (next != null && !isFinishing) {
                    startActivity(Intent(this@LoginActivity, next))
                    finish()
                }
                btnLogin.isEnabled = !state.isLoading
                pbLoading.visibility = if (state.isLoading) View.VISIBLE else View.GONE
                statusLabel.text = state.error.orEmpty()
            }
        }
    }

    /** The form is checked before any sign-in call; the first failing check is shown on its field. */
    private fun attemptLogin() {
        // Only the email is trimmed; spaces in the password count toward its length.
        val email = etEmail.text.toString().trim()
        val password = etPassword.text.toString()
        // Old field errors are cleared first, so only the check that fails now is shown.
        etEmail.error = null
        etPassword.error = null
        when {
            email.isEmpty() -> etEmail.error = getString(R.string.error_empty_email)
            !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> etEmail.error = getString(R.string.error_invalid_email)
            password.isEmpty() -> etPassword.error = getString(R.string.error_empty_password)
            // For example, a valid email with the password "abc12" stops here, while "abc123"
            // reaches login.
            password.length < 6 -> etPassword.error = getString(R.string.error_short_password)
            else -> authViewModel.login(email, password)
        }
    }
}
