package com.elnevik.storefrontapp.data.checkout.models

/** A country the store delivers to, with the cities it serves there. */
data class AddressCountry(
    val code: String? = null,
    val name: String? = null,
    val cities: List<AddressCity>? = null
)
