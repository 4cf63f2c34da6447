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
        DELIVERY_TIME,
        ADDRESS;

        companion object {
            /** The message of the address error among [validation], if there is one. */
            fun getAddressErrorMsg(validation: Map<EnumFormValidation, String>?): String? = validation?.get(ADDRESS)
        }
    }
}
