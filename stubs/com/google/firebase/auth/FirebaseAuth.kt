// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), which the registry does not serve:
// email/password sign-in against accounts held in-process (loaded by standin.Seed). Not the real SDK;
// it never creates an account.
package com.google.firebase.auth

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException

class FirebaseAuth private constructor() {

    internal class Account(val email: String, val password: String, val uid: String,
                           val displayName: String?, var emailVerified: Boolean)

    internal val accounts = mutableListOf<Account>()
    /** Emails to which a verification mail was sent, in order. */
    internal val sentVerificationEmails = mutableListOf<String>()
    private val listeners = mutableListOf<AuthStateListener>()
    private val mainHandler = Handler(Looper.getMainLooper())

    var currentUser: FirebaseUser? = null
        private set

    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    /**
     * Checks the password in memory and returns a task that has already finished, while the
     * Firebase SDK signs in over the network and completes its task later.
     */
    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val account = accounts.firstOrNull { it.email.equals(email.trim(), ignoreCase = true) }
        if (account == null || account.password != password) {
            return Tasks.forException(FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                "The supplied auth credential is incorrect, malformed or has expired."))
        }
        val user = FirebaseUser(this, account)
        setUser(user)
        return Tasks.forResult(object : AuthResult { override val user = user })
    }

    fun signOut() = setUser(null)

    /** Like the SDK, a new listener is told the current state once, on the main thread. */
    fun addAuthStateListener(listener: AuthStateListener) {
        synchronized(listeners) { listeners += listener }
        mainHandler.post { if (synchronized(listeners) { listener in listeners }) listener.onAuthStateChanged(this) }
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        synchronized(listeners) { listeners -= listener }
    }

    internal fun setUser(user: FirebaseUser?) {
        currentUser = user
        val current = synchronized(listeners) { listeners.toList() }
        mainHandler.post { current.forEach { it.onAuthStateChanged(this) } }
    }

    internal fun clear() {
        synchronized(listeners) { listeners.clear() }
        accounts.clear()
        sentVerificationEmails.clear()
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

/** The signed-in account; like the SDK's user, isEmailVerified changes only on reload(). */
class FirebaseUser internal constructor(private val auth: FirebaseAuth, private val account: FirebaseAuth.Account) {
    val uid: String = account.uid
    val email: String? = account.email
    val displayName: String? = account.displayName
    var isEmailVerified: Boolean = account.emailVerified
        private set

    /**
     * Copies the in-memory flag, where the SDK fetches the user from the server.
     */
    fun reload(): Task<Void> {
        isEmailVerified = account.emailVerified
        return Tasks.forResult(null)
    }

    /**
     * Only records the address, where the SDK sends a verification email.
     */
    fun sendEmailVerification(): Task<Void> {
        auth.sentVerificationEmails += account.email
        return Tasks.forResult(null)
    }
}

interface AuthResult {
    val user: FirebaseUser?
}

open class FirebaseAuthException(val errorCode: String, detailMessage: String) : FirebaseException(detailMessage)

class FirebaseAuthInvalidCredentialsException(errorCode: String, detailMessage: String) :
    FirebaseAuthException(errorCode, detailMessage)
