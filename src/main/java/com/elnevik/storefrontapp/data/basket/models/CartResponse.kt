package com.elnevik.storefrontapp.data.basket.models

/** A cart as the server last computed it: its items, their count and the total. */
data class CartResponse(
    val id: String? = null,
    val items: List<CartItem>? = null,
    val itemsCount: Int? = null,
    val total: Double? = null,
    val currency: String? = null
)
