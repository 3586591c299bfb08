/*
 * Keeps the session in two StateFlows fed by FirebaseAuth's state listener and a snapshot listener
 * on the verified user's document. onUserChanged picks the state for each auth change and starts
 * or stops the document listener, whose snapshots then replace the profile fields and the balance.
 * login and uploadProfileImage only set loading and error through withStatus; success shows up
 * through the listeners.
 */
package com.example.awaazadmain.ui.viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.awaazadmain.data.model.User
import com.example.awaazadmain.ui.state.AuthState
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.storage.FirebaseStorage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * The session: follows FirebaseAuth's signed-in user and, once the address is verified, the user's
 * document users/{uid} (profile fields and walletBalance).
 */
class AuthViewModel(application: Application) : AndroidViewModel(application) {

    private val auth = FirebaseAuth.getInstance()
    private val firestore = FirebaseFirestore.getInstance()

    /**
     * Starts as loading until the listener first reports the current user.
     */
    private val _authState = MutableStateFlow<AuthState>(AuthState.Unauthenticated(isLoading = true))
    val authState: StateFlow<AuthState> = _authState.asStateFlow()

    private val _walletBalance = MutableStateFlow(0L)
    val walletBalance: StateFlow<Long> = _walletBalance.asStateFlow()

    /**
     * userDocUid names the user whose document is followed, so a repeat call for the same verified
     * uid keeps the listener and the document-filled user.
     */
    private var userDocListener: ListenerRegistration? = null
    private var userDocUid: String? = null

    private val authStateListener = FirebaseAuth.AuthStateListener { onUserChanged(it.currentUser) }

    init {
        auth.addAuthStateListener(authStateListener)
    }

    private fun onUserChanged(user: FirebaseUser?) {
        if (user != null && user.isEmailVerified) {
            if (user.uid == userDocUid) return
            // Drops any earlier user's listener first; its callback writes into whatever
            // Authenticated state is current, so it would mix another user's document in.
            stopUserDoc()
            _authState.value = AuthState.Authenticated(
                User(uid = user.uid, displayName = user.displayName, email = user.email.orEmpty())
            )
            // Started after Authenticated is set, because snapshots are ignored in any other
            // state.
            listenToUserDoc(user.uid)
        } else {
            stopUserDoc()
            _walletBalance.value = 0L
            // Fresh states carry no loading flag or error, which also ends a pending login.
            _authState.value = if (user == null) AuthState.Unauthenticated()
            else AuthState.RequiresVerification(user.email.orEmpty())
        }
    }

    private fun listenToUserDoc(uid: String) {
        userDocUid = uid
        userDocListener = firestore.collection("users").document(uid).addSnapshotListener { snapshot, error ->
            val current = _authState.value as? AuthState.Authenticated ?: return@addSnapshotListener
            // A read error keeps the user and only records the message.
            if (error != null) {
                _authState.value = current.copy(error = error.message)
                return@addSnapshotListener
            }
            // Without a document, the user built from FirebaseAuth stays.
            if (snapshot == null || !snapshot.exists()) return@addSnapshotListener
            _walletBalance.value = snapshot.getLong("walletBalance") ?: 0L
            // Example: a document with walletBalance 250 and referralCode A1 but no displayName
            // gives balance 250, code A1 and the FirebaseAuth name; missing image URL, code or
            // premium flag become empty or false.
            _authState.value = current.copy(
                user = User(
                    uid = uid,
                    displayName = snapshot.getString("displayName") ?: current.user.displayName,
                    email = snapshot.getString("email") ?: current.user.email,
                    profileImageUrl = snapshot.getString("profileImageUrl").orEmpty(),
                    referralCode = snapshot.getString("referralCode").orEmpty(),
                    isPremium = snapshot.getBoolean("isPremium") ?: false
                )
            )
        }
    }

    private fun stopUserDoc() {
        userDocListener?.remove()
        userDocListener = null
        userDocUid = null
    }

    /** The new session arrives through the auth state listener; a failure lands in state.error. */
    fun login(email: String, password: String) {
        _authState.value = _authState.value.withStatus(isLoading = true, error = null)
        viewModelScope.launch {
            try {
                auth.signInWithEmailAndPassword(email, password).await()
            } catch (e: Exception) {
                // Keeps the current state's kind and records the failure, with a fallback text.
                _authState.value = _authState.value.withStatus(isLoading = false, error = e.message ?: "Sign-in failed")
            }
        }
    }

    fun logout() {
        // The auth listener then sets Unauthenticated and a zero balance.
        auth.signOut()
    }

    /** Stores the image, then points the user document's profileImageUrl at its download URL. */
    fun uploadProfileImage(userId: String, uri: Uri) {
        _authState.value = _authState.value.withStatus(isLoading = true)
        viewModelScope.launch {
            try {
                // One object per user id, so each upload replaces the last.
                val ref = FirebaseStorage.getInstance().reference.child("profile_images/$userId.jpg")
                ref.putFile(uri).await()
                val url = ref.downloadUrl.await().toString()
                // update needs the document to exist; a failure at any step ends in the catch.
                firestore.collection("users").document(userId).update("profileImageUrl", url).await()
                _authState.value = _authState.value.withStatus(isLoading = false)
            } catch (e: Exception) {
                _authState.value = _authState.value.withStatus(isLoading = false, error = e.message ?: "Upload failed")
            }
        }
    }

    fun clearError() {
        _authState.value = _authState.value.withStatus(error = null)
    }

    /**
     * Copies the state as its own subtype; arguments left out keep current values, so
     * withStatus(isLoading = true) on Authenticated(user, error = "x") keeps user and "x".
     */
    private fun AuthState.withStatus(isLoading: Boolean = this.isLoading, error: String? = this.error): AuthState =
        when (this) {
            is AuthState.Authenticated -> copy(isLoading = isLoading, error = error)
            is AuthState.RequiresVerification -> copy(isLoading = isLoading, error = error)
            is AuthState.Unauthenticated -> copy(isLoading = isLoading, error = error)
        }

    override fun onCleared() {
        // Removing the listener stops Firebase calling into this cleared view model.
        auth.removeAuthStateListener(authStateListener)
        stopUserDoc()
    }
}
