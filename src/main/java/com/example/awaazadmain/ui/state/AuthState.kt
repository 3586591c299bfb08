/*
 * Models the session as one of three states, each with its own loading flag and error message.
 */
package com.example.awaazadmain.ui.state

import com.example.awaazadmain.data.model.User

sealed class AuthState {
    /**
     * Only Authenticated overrides user, so userId is null in the other two states.
     */
    open val user: User? get() = null
    val userId: String? get() = user?.uid
    open val isLoading: Boolean get() = false
    open val error: String? get() = null

    data class Authenticated(
        override val user: User,
        override val isLoading: Boolean = false,
        override val error: String? = null
    ) : AuthState()

    /** Signed in, but the email address is not verified yet. */
    data class RequiresVerification(
        val email: String,
        override val isLoading: Boolean = false,
        override val error: String? = null
    ) : AuthState()

    data class Unauthenticated(
        override val isLoading: Boolean = false,
        override val error: String? = null
    ) : AuthState()
}
