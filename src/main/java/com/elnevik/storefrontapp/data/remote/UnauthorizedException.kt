package com.elnevik.storefrontapp.data.remote

/** The server refused the call because the user is not signed in. */
class UnauthorizedException : Exception("Unauthorized")
