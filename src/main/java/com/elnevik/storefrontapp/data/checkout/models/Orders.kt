package com.elnevik.storefrontapp.data.checkout.models

import com.elnevik.storefrontapp.data.basket.models.CustomFieldsRequest

/** Prices the cart with everything the checkout has chosen so far. */
data class CreateOrderRequest(
    val cartId: String?,
    val deliveryMethod: String?,
    val shippingRateId: String?,
    val paymentMethod: String?,
    val couponCode: String?,
    val note: String?,
    val customFields: List<CustomFieldsRequest>?,
    val country: String?,
    val city: String?,
    val date: Long?
)

/** The priced order; validCouponCode is false when the sent coupon was refused. */
data class CreateOrderResponse(
    val orderId: Int? = null,
    val subtotal: Double? = null,
    val shipping: Double? = null,
    val discount: Double? = null,
    val total: Double? = null,
    val currency: String? = null,
    val validCouponCode: Boolean? = null
)

data class PlaceOrderRequest(val orderId: Int?, val cartId: String?)
