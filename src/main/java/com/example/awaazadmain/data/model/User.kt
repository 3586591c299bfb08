package com.example.awaazadmain.data.model

/** The signed-in user, from Firebase Auth and the user's document in the "users" collection. */
data class User(
    val uid: String = "",
    val displayName: String? = null,
    val email: String = "",
    val profileImageUrl: String = "",
    val referralCode: String = "",
    val isPremium: Boolean = false
)
