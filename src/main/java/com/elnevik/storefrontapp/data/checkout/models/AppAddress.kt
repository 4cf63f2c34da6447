package com.elnevik.storefrontapp.data.checkout.models

import java.io.Serializable

/** The delivery address chosen for the current checkout. */
data class AppAddress(
    var country: String? = null,
    var countryFullName: String? = null,
    var city: String? = null,
    var cityFullName: String? = null,
    var addressId: Int? = null
) : Serializable
