/*
 * Splits checkout work between two sources behind one CheckoutDataSource interface. Calls that
 * fetch or send server data go to the remote source inside withContext(Dispatchers.IO): shipping
 * rates, reverse geocoding, delivery and payment methods, orders, payments, 3-D Secure, countries
 * and custom fields. The chosen step, address, methods, note, coupon, date and order response are
 * written to and read from the cache source. No method transforms data, so results come back
 * exactly as the sources give them. Callers of one repository read cached selections through the
 * same cache source.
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Date

/**
 * Holds no state of its own. Anything kept between calls lives in cacheDataSource, so repositories
 * built on the same cache source see the same selections.
 */
class CheckoutRepository(
    private val remoteDataSource: CheckoutRemoteDataSource,
    private val cacheDataSource: CheckoutCacheDataSource,
) : CheckoutDataSource {

    /**
     * Suspends the caller while the request runs on the IO dispatcher and returns the remote
     * RepoResponse unchanged. The rate is not cached here; storing a chosen rate is left to
     * setShippingRate.
     */
    override suspend fun getShippingRate(request: ShippingRateRequest): RepoResponse<GenericResponse<List<ShippingRateResponse>>> =
        withContext(Dispatchers.IO) {
            remoteDataSource.getShippingRate(request)
        }

    /**
     * Forwards language, lat and lng in the same order without checking coordinate ranges, so the
     * values must already be in the form the remote source expects.
     */
    override suspend fun getGeoLocationByLatLng(
        language: String,
        lat: Double,
        lng: Double,
    ): RepoResponse<GeocodingResponse> = withContext(Dispatchers.IO) {
        remoteDataSource.getGeoLocationByLatLng(
            language,
            lat,
            lng,
        )
    }

    override suspend fun getDeliveryMethods(): RepoResponse<GenericResponse<DeliveryMethodResponse>> =
        withContext(Dispatchers.IO) {
            remoteDataSource.getDeliveryMethods()
        }

    override suspend fun getPaymentMethods(): RepoResponse<GenericResponse<PaymentMethodsResponse>> =
        withContext(Dispatchers.IO) {
            remoteDataSource.getPaymentMethods()
        }

    override suspend fun createOrder(request: CreateOrderRequest): RepoResponse<GenericResponse<CreateOrderResponse>> =
        withContext(Dispatchers.IO) {
            remoteDataSource.createOrder(request)
        }

    /**
     * Hands back the cache source's own property, so values written through setShippingRate are
     * read through it.
     */
    override fun getOnShippingRate() = cacheDataSource.onShippingRate

    override fun getOnNextStep() = cacheDataSource.onNextStep

    override fun getOnDeliveryMethod() = cacheDataSource.onDeliveryMethod

    override fun getOnDisableNext() = cacheDataSource.onDisableNext

    override fun getOnPaymentMethod() = cacheDataSource.onPaymentMethod

    override fun getOnOrderNote() = cacheDataSource.onOrderNote

    override fun getOnCreateOrderResponse() = cacheDataSource.onCreateOrderResponse

    override fun getOnOrderDateAndTime() = cacheDataSource.onOrderDateAndTime

    override fun getOnOrderCustomField() = cacheDataSource.onOrderCustomField

    override fun getOnCouponCode() = cacheDataSource.onCouponCode

    override fun getOnAppAddress() = cacheDataSource.onAppAddress

    /**
     * Unlike the remote calls, step changes and every cache setter below run on the caller's
     * dispatcher, with no switch to IO.
     */
    override suspend fun goNext(enumCheckoutSteps: CheckoutStep) =
        cacheDataSource.goNext(enumCheckoutSteps)

    override suspend fun setDeliveryMethod(delivery: DeliveryMethodInterface?) {
        cacheDataSource.setDeliveryMethod(delivery)
    }

    override suspend fun setDisableNext(isDisabled: Boolean) {
        cacheDataSource.setDisableNext(isDisabled)
    }

    override suspend fun addPayment(addPaymentRequest: AddPaymentRequest): RepoResponse<GenericResponse<AddPaymentResponse>> =
        withContext(Dispatchers.IO) {
            remoteDataSource.addPayment(addPaymentRequest)
        }

    override suspend fun verify3DSecure(verify3DSecureRequest: Verify3DSecureRequest): RepoResponse<GenericResponse<AddPaymentResponse>> =
        withContext(Dispatchers.IO) {
            remoteDataSource.verify3DSecure(verify3DSecureRequest)
        }

    /**
     * Passes orderId straight through. This class does not take it from the cached
     * CreateOrderResponse, so the caller must supply the id of an order it already has.
     */
    override suspend fun getCheckoutIdForOnlinePayment(orderId: Int): RepoResponse<GenericResponse<PaymentCheckoutIdResponse>> =
        withContext(Dispatchers.IO) {
            remoteDataSource.getCheckoutIdForOnlinePayment(orderId)
        }

    override suspend fun placeOrder(request: PlaceOrderRequest): RepoResponse<GenericResponse<Any>> =
        withContext(Dispatchers.IO) {
            remoteDataSource.placeOrder(request)
        }

    /**
     * Accepts null and forwards it as-is, as every cache setter here does. This class adds no
     * validation before the cache source.
     */
    override suspend fun setCreateOrderResponse(data: CreateOrderResponse?) {
        cacheDataSource.setCreateOrderResponse(data)
    }

    override suspend fun setOrderCustomField(customFieldRequest: List<CustomFieldsRequest>?) {
        cacheDataSource.setOrderCustomField(customFieldRequest)
    }

    override suspend fun setOrderNote(note: String?) {
        cacheDataSource.setOrderNote(note)
    }

    override suspend fun setOrderDateAndTime(data: Date?) {
        cacheDataSource.setOrderDateAndTime(data)
    }

    override suspend fun setPaymentMethod(paymentMethodsInterface: PaymentMethodsInterface?) {
        cacheDataSource.setPaymentMethod(paymentMethodsInterface)
    }

    override suspend fun setCouponCode(data: String?) {
        cacheDataSource.setCouponCode(data)
    }

    override suspend fun setAppAddress(appAddress: AppAddress?) {
        cacheDataSource.setAppAddress(appAddress)
    }

    override suspend fun setShippingRate(response: ShippingRateResponse?) {
        cacheDataSource.setShippingRate(response)
    }

    override suspend fun getSupportedCountries(): RepoResponse<GenericResponse<List<AddressCountry>>> =
        withContext(Dispatchers.IO) {
            remoteDataSource.getSupportedCountries()
        }

    /**
     * Takes both method names as plain strings, in delivery-then-payment order. They are forwarded
     * without being checked against the cached delivery and payment selections.
     */
    override suspend fun getCustomFields(
        deliveryMethod: String,
        paymentMethod: String,
    ): RepoResponse<GenericResponse<List<CustomField>>> =
        withContext(Dispatchers.IO) {
            remoteDataSource.getCustomFields(deliveryMethod, paymentMethod)
        }

    /**
     * Delegates clearing entirely to the cache source and is not moved to IO. Remote data is not
     * touched by this call.
     */
    override suspend fun clearCache() = cacheDataSource.clearCache()
}
