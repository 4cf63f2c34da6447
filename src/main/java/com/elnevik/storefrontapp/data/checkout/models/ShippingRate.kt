package com.elnevik.storefrontapp.data.checkout.models

import java.io.Serializable

/** Asks for the rates that deliver the cart to the given country and city. */
data class ShippingRateRequest(
    val cartId: String?,
    val country: String?,
    val city: String?
)

data class ShippingRateResponse(
    val id: String? = null,
    val name: String? = null,
    val price: Double? = null,
    val currency: String? = null
) : Serializable
