package com.elnevik.storefrontapp.data.checkout.models

import app.extension.JsonParcelable
import android.os.Parcelable

/** A way the order reaches the shopper. key is what an order request names it by. */
interface DeliveryMethodInterface : Parcelable {
    val key: String
    val name: String?
    val rules: DeliveryRules?
}

/** The store's delivery methods; a method the store does not offer is null. */
data class DeliveryMethodResponse(
    val storeDelivery: StoreDelivery? = null,
    val storeVisit: StoreVisit? = null,
    val storePickup: StorePickup? = null,
    val inStore: InStore? = null
) {
    fun methods(): List<DeliveryMethodInterface> = listOfNotNull(storeDelivery, storeVisit, storePickup, inStore)
}

/** Delivered to the shopper's address, priced by shipping rate. */
data class StoreDelivery(override val name: String? = null, override val rules: DeliveryRules? = null) :
    JsonParcelable(), DeliveryMethodInterface {
    override val key get() = "store_delivery"
    companion object CREATOR : JsonParcelable.Creator<StoreDelivery>(StoreDelivery::class.java)
}

/**
 * A booked visit to the store. schedule lists the bookable days ("yyyy-MM-dd"); earliest is the
 * first bookable hour of a day.
 */
data class StoreVisit(
    override val name: String? = null,
    override val rules: DeliveryRules? = null,
    val schedule: List<String>? = null,
    val earliest: Int? = null
) : JsonParcelable(), DeliveryMethodInterface {
    override val key get() = "store_visit"
    companion object CREATOR : JsonParcelable.Creator<StoreVisit>(StoreVisit::class.java)
}

/** Collected by the shopper at a chosen time; schedule and earliest as for StoreVisit. */
data class StorePickup(
    override val name: String? = null,
    override val rules: DeliveryRules? = null,
    val schedule: List<String>? = null,
    val earliest: Int? = null
) : JsonParcelable(), DeliveryMethodInterface {
    override val key get() = "store_pickup"
    companion object CREATOR : JsonParcelable.Creator<StorePickup>(StorePickup::class.java)
}

/** Bought and taken in the store. */
data class InStore(override val name: String? = null, override val rules: DeliveryRules? = null) :
    JsonParcelable(), DeliveryMethodInterface {
    override val key get() = "in_store"
    companion object CREATOR : JsonParcelable.Creator<InStore>(InStore::class.java)
}

/** What a delivery method allows: the payment options that can go with it. */
data class DeliveryRules(val paymentOptions: List<PaymentOptionsEnum>? = null) {
    enum class PaymentOptionsEnum { CASH, CARD, ONLINE }
}
