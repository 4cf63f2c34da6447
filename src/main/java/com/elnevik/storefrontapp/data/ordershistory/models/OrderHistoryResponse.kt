package com.elnevik.storefrontapp.data.ordershistory.models

/** One page of past orders; marker asks for the next page and is null on the last one. */
data class OrderHistoryResponse(
    val marker: Int? = null,
    val data: List<OrderHistoryItem>? = null
)
