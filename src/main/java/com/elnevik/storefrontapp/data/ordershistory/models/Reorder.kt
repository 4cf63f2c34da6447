package com.elnevik.storefrontapp.data.ordershistory.models

/** Puts an order's items into the cart; keepBasket keeps what the cart already holds. */
data class ReorderRequest(
    val orderId: Int,
    val cartId: String?,
    val keepBasket: Boolean
)

data class ReorderResponse(
    val cartId: String? = null,
    val itemsCount: Int? = null
)
