package com.elnevik.storefrontapp.data.trackingorder

/** The stages of an order, each with the key the server sends for it. */
enum class EnumOrderState(private val key: String) {
    PLACED("placed"),
    PREPARING("preparing"),
    ON_THE_WAY("on_the_way"),
    DELIVERED("delivered");

    fun apiKey(): String = key
}
