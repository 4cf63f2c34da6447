/*
 * Describes a placed order with its lines and shipments. Only the top-level item is
 * JsonParcelable; OrderLine and shipmentItem are plain data classes carried inside it.
 */
package com.elnevik.storefrontapp.data.ordershistory.models

import app.extension.JsonParcelable

/** A placed order as the history lists it. */
data class OrderHistoryItem(
    val id: Int,
    val createdAt: String? = null,
    val state: String? = null,
    val total: Double? = null,
    val currency: String? = null,
    val items: List<OrderLine>? = null,
    val shipments: List<shipmentItem>? = null
) : JsonParcelable() {
    /**
     * CREATOR is the Parcelable creator, built by JsonParcelable for this class.
     */
    companion object CREATOR : JsonParcelable.Creator<OrderHistoryItem>(OrderHistoryItem::class.java)
}

data class OrderLine(
    val name: String? = null,
    val quantity: Int? = null,
    val price: Double? = null
)
