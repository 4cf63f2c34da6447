package com.elnevik.storefrontapp.data.auth.models

/** A verified sign-in: the session token the app sends from now on, and the shopper. */
data class LoginResponse(
    val token: String,
    val profile: UserProfile
)
