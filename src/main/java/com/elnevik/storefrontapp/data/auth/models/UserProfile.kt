package com.elnevik.storefrontapp.data.auth.models

/** The shopper; a guest until signed in. */
data class UserProfile(
    val isGuest: Boolean = true,
    val firstName: String? = null,
    val lastName: String? = null,
    val email: String? = null,
    val phone: String? = null
)
