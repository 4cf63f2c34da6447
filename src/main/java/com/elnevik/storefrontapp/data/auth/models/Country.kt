package com.elnevik.storefrontapp.data.auth.models

/** A country of the bundled list: its ISO code and its dialling code ("+962"). */
data class Country(
    val iso: String? = null,
    val name: String? = null,
    val countryCode: String? = null
)
