/*
 * Declares three groups of members. The first is suspend server calls that return RepoResponse.
 * The second is getters that expose each checkout choice as a SharedFlow of a nullable value. The
 * third is suspend setters, one for each of the eleven getters, taking the same value types. Steps
 * that share an implementation can observe one another's choices through the getters and change
 * them through the setters. clearCache is the one member that takes no value.
 */
package com.elnevik.storefrontapp.data.checkout

import checkout.CheckoutStep
import com.elnevik.storefrontapp.data.basket.models.CustomFieldsRequest
import com.elnevik.storefrontapp.data.checkout.models.AddPaymentRequest
import com.elnevik.storefrontapp.data.checkout.models.AddPaymentResponse
import com.elnevik.storefrontapp.data.checkout.models.AddressCountry
import com.elnevik.storefrontapp.data.checkout.models.AppAddress
import com.elnevik.storefrontapp.data.checkout.models.CreateOrderRequest
import com.elnevik.storefrontapp.data.checkout.models.CreateOrderResponse
import com.elnevik.storefrontapp.data.checkout.models.DeliveryMethodInterface
import com.elnevik.storefrontapp.data.checkout.models.DeliveryMethodResponse
import com.elnevik.storefrontapp.data.checkout.models.GeocodingResponse
import com.elnevik.storefrontapp.data.checkout.models.PaymentCheckoutIdResponse
import com.elnevik.storefrontapp.data.checkout.models.PaymentMethodsInterface
import com.elnevik.storefrontapp.data.checkout.models.PaymentMethodsResponse
import com.elnevik.storefrontapp.data.checkout.models.PlaceOrderRequest
import com.elnevik.storefrontapp.data.checkout.models.ShippingRateRequest
import com.elnevik.storefrontapp.data.checkout.models.ShippingRateResponse
import com.elnevik.storefrontapp.data.checkout.models.Verify3DSecureRequest
import com.elnevik.storefrontapp.data.product.models.CustomField
import com.elnevik.storefrontapp.data.remote.GenericResponse
import com.elnevik.storefrontapp.data.remote.RepoResponse
import kotlinx.coroutines.flow.SharedFlow
import java.util.Date

/** Checkout's server calls and the state the checkout steps share (see CheckoutCacheDataSource). */
interface CheckoutDataSource {
    /**
     * The list holds every rate for the request's cart, country and city. The one chosen is handed
     * on separately through setShippingRate.
     */
    suspend fun getShippingRate(request: ShippingRateRequest): RepoResponse<GenericResponse<List<ShippingRateResponse>>>
    /**
     * Unlike the other calls, the result is not wrapped in GenericResponse. Its country and city
     * are codes of AddressCountry and AddressCity.
     */
    suspend fun getGeoLocationByLatLng(language: String, lat: Double, lng: Double): RepoResponse<GeocodingResponse>
    suspend fun getDeliveryMethods(): RepoResponse<GenericResponse<DeliveryMethodResponse>>
    suspend fun getPaymentMethods(): RepoResponse<GenericResponse<PaymentMethodsResponse>>
    /**
     * createOrder only prices the order. Its orderId is what addPayment,
     * getCheckoutIdForOnlinePayment and placeOrder are given afterwards.
     */
    suspend fun createOrder(request: CreateOrderRequest): RepoResponse<GenericResponse<CreateOrderResponse>>
    suspend fun addPayment(addPaymentRequest: AddPaymentRequest): RepoResponse<GenericResponse<AddPaymentResponse>>
    /**
     * Takes the paymentId from an addPayment answer whose status is "pending" and returns a
     * payment answer of the same type.
     */
    suspend fun verify3DSecure(verify3DSecureRequest: Verify3DSecureRequest): RepoResponse<GenericResponse<AddPaymentResponse>>
    suspend fun getCheckoutIdForOnlinePayment(orderId: Int): RepoResponse<GenericResponse<PaymentCheckoutIdResponse>>
    suspend fun placeOrder(request: PlaceOrderRequest): RepoResponse<GenericResponse<Any>>
    suspend fun getSupportedCountries(): RepoResponse<GenericResponse<List<AddressCountry>>>
    /**
     * deliveryMethod is a DeliveryMethodInterface key such as "store_delivery", so the fields can
     * differ for each pair of methods.
     */
    suspend fun getCustomFields(deliveryMethod: String, paymentMethod: String): RepoResponse<GenericResponse<List<CustomField>>>

    fun getOnShippingRate(): SharedFlow<ShippingRateResponse?>
    /**
     * Each getter's type is nullable, so a collector sees null as a value of its own, separate
     * from a missing emission.
     */
    fun getOnNextStep(): SharedFlow<CheckoutStep?>
    fun getOnDeliveryMethod(): SharedFlow<DeliveryMethodInterface?>
    fun getOnDisableNext(): SharedFlow<Boolean?>
    fun getOnPaymentMethod(): SharedFlow<PaymentMethodsInterface?>
    fun getOnOrderNote(): SharedFlow<String?>
    fun getOnCreateOrderResponse(): SharedFlow<CreateOrderResponse?>
    fun getOnOrderDateAndTime(): SharedFlow<Date?>
    fun getOnOrderCustomField(): SharedFlow<List<CustomFieldsRequest>?>
    fun getOnCouponCode(): SharedFlow<String?>
    fun getOnAppAddress(): SharedFlow<AppAddress?>

    /**
     * Unlike its getter, goNext takes a non-null step, and setDisableNext likewise takes a
     * non-null Boolean.
     */
    suspend fun goNext(enumCheckoutSteps: CheckoutStep)
    suspend fun setDeliveryMethod(delivery: DeliveryMethodInterface?)
    suspend fun setDisableNext(isDisabled: Boolean)
    suspend fun setCreateOrderResponse(data: CreateOrderResponse?)
    suspend fun setOrderCustomField(customFieldRequest: List<CustomFieldsRequest>?)
    suspend fun setOrderNote(note: String?)
    suspend fun setOrderDateAndTime(data: Date?)
    suspend fun setPaymentMethod(paymentMethodsInterface: PaymentMethodsInterface?)
    suspend fun setCouponCode(data: String?)
    suspend fun setAppAddress(appAddress: AppAddress?)
    suspend fun setShippingRate(response: ShippingRateResponse?)
    /**
     * The only member without a value. Which flows it resets depends on the implementation.
     */
    suspend fun clearCache()
}
