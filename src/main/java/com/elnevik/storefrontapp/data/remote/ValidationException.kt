package com.elnevik.storefrontapp.data.remote

/**
 * The server rejected a request's content: each field it names carries the message to show.
 */
class ValidationException(
    val validation: HashMap<EnumFormValidation, String>,
    message: String? = null
) : Exception(message ?: validation.values.firstOrNull()) {

    enum class EnumFormValidation {
        MINIMUM_AMOUNT,
        COUPON_CODE,
        CART_ISSUE,
        NOTE_TOO_LONG,
        PAYMENT_METHOD,
        DELIVERY_METHOD,
        DELIVERY_TIME;
    }
}
