/*
 * Models the answer of orders/last, the shopper's latest order with its lines and totals, and
 * makes it parcelable through JsonParcelable and its Creator.
 */
package com.elnevik.storefrontapp.data.trackingorder

import app.extension.JsonParcelable
import com.elnevik.storefrontapp.data.ordershistory.models.OrderLine

/** The shopper's latest order; state is an EnumOrderState key. */
data class LastOrderResponse(
    val id: Int? = null,
    val state: String? = null,
    val cancelled: Boolean? = null,
    val createdAt: String? = null,
    val total: Double? = null,
    val currency: String? = null,
    val purchases: List<OrderLine>? = null
) : JsonParcelable() {
    /**
     * A companion named CREATOR is exposed as a static CREATOR field, which is where Android looks
     * for a Parcelable's creator.
     */
    companion object CREATOR : JsonParcelable.Creator<LastOrderResponse>(LastOrderResponse::class.java)
}
