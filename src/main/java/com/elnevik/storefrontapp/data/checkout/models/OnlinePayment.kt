package com.elnevik.storefrontapp.data.checkout.models

/** A card payment for a created order. */
data class AddPaymentRequest(val orderId: Int, val cardToken: String)

/** status is "paid", or "pending" while a 3-D Secure check must pass first. */
data class AddPaymentResponse(val status: String? = null, val paymentId: String? = null)

data class Verify3DSecureRequest(val paymentId: String, val code: String)

/** The id of a payment session opened for an order. */
data class PaymentCheckoutIdResponse(val checkoutId: String? = null)

/** The place found at a point: the country and city codes of AddressCountry and AddressCity. */
data class GeocodingResponse(val country: String? = null, val city: String? = null)
