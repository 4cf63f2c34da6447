package com.elnevik.storefrontapp.data.ordershistory.models

/** A parcel of an order on its way; trackingUrl is the carrier's page for it. */
data class shipmentItem(
    val trackingUrl: String? = null
)
