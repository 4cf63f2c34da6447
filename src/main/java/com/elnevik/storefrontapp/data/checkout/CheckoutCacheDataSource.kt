/*
 * Declares checkout state as pairs of a SharedFlow to observe and a suspend setter that publishes
 * to it, with clearCache dropping every stored value at once. Most setters accept null, and the
 * implementation decides what null means. setDisableNext and goNext take only non-null values.
 */
package com.elnevik.storefrontapp.data.checkout

import com.elnevik.storefrontapp.data.basket.models.CustomFieldsRequest
import com.elnevik.storefrontapp.data.checkout.models.AppAddress
import com.elnevik.storefrontapp.data.checkout.models.CreateOrderResponse
import com.elnevik.storefrontapp.data.checkout.models.DeliveryMethodInterface
import com.elnevik.storefrontapp.data.checkout.models.PaymentMethodsInterface
import com.elnevik.storefrontapp.data.checkout.models.ShippingRateResponse

import checkout.CheckoutStep

import kotlinx.coroutines.flow.SharedFlow

import java.util.Date

interface CheckoutCacheDataSource {

    // App Address
    val onAppAddress: SharedFlow<AppAddress?>
    /**
     * Null is accepted here. CheckoutCacheDataSourceImpl emits it as a value, while its other
     * nullable setters treat null as clearing.
     */
    suspend fun setAppAddress(appAddress: AppAddress?)

    // Delivery Method
    val onDeliveryMethod: SharedFlow<DeliveryMethodInterface?>
    suspend fun setDeliveryMethod(delivery: DeliveryMethodInterface?)

    // Shipping Rate
    val onShippingRate: SharedFlow<ShippingRateResponse?>
    suspend fun setShippingRate(response: ShippingRateResponse?)

    // Order Date & Time
    val onOrderDateAndTime: SharedFlow<Date?>
    suspend fun setOrderDateAndTime(data: Date?)

    // Order Notes
    val onOrderNote: SharedFlow<String?>
    suspend fun setOrderNote(note: String?)

    // Payment Method
    val onPaymentMethod: SharedFlow<PaymentMethodsInterface?>
    suspend fun setPaymentMethod(paymentMethodsInterface: PaymentMethodsInterface?)

    // Order Custom Fields
    val onOrderCustomField: SharedFlow<List<CustomFieldsRequest>?>
    suspend fun setOrderCustomField(customFieldRequest: List<CustomFieldsRequest>?)

    // Coupon code
    val onCouponCode: SharedFlow<String?>
    suspend fun setCouponCode(data: String?)

    // Create Order Response
    val onCreateOrderResponse: SharedFlow<CreateOrderResponse?>
    suspend fun setCreateOrderResponse(data: CreateOrderResponse?)

    // Disable Next
    val onDisableNext: SharedFlow<Boolean?>
    suspend fun setDisableNext(isDisabled: Boolean)

    // Next Step
    val onNextStep: SharedFlow<CheckoutStep?>
    /**
     * Steps are emitted as events, so calling goNext twice with the same step delivers it twice.
     */
    suspend fun goNext(enumCheckoutSteps: CheckoutStep)

    /**
     * In CheckoutCacheDataSourceImpl this empties each flow's replay cache without emitting, so
     * only collectors that start later see the reset.
     */
    suspend fun clearCache()
}
