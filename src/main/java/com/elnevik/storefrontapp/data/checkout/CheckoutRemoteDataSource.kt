/*
 * Wraps every checkout endpoint in the same call helper, so each public method is one line that
 * names its endpoint. Its server methods have the same names, parameters and return types as those
 * in CheckoutDataSource, but the class does not implement that interface. It also has none of the
 * flows or setters and holds no state of its own. The type parameter of each result comes straight
 * from the endpoint's Response type.
 */
package com.elnevik.storefrontapp.data.checkout

import com.elnevik.storefrontapp.data.checkout.models.AddPaymentRequest
import com.elnevik.storefrontapp.data.checkout.models.AddPaymentResponse
import com.elnevik.storefrontapp.data.checkout.models.AddressCountry
import com.elnevik.storefrontapp.data.checkout.models.CreateOrderRequest
import com.elnevik.storefrontapp.data.checkout.models.CreateOrderResponse
import com.elnevik.storefrontapp.data.checkout.models.DeliveryMethodResponse
import com.elnevik.storefrontapp.data.checkout.models.GeocodingResponse
import com.elnevik.storefrontapp.data.checkout.models.PaymentCheckoutIdResponse
import com.elnevik.storefrontapp.data.checkout.models.PaymentMethodsResponse
import com.elnevik.storefrontapp.data.checkout.models.PlaceOrderRequest
import com.elnevik.storefrontapp.data.checkout.models.ShippingRateRequest
import com.elnevik.storefrontapp.data.checkout.models.ShippingRateResponse
import com.elnevik.storefrontapp.data.checkout.models.Verify3DSecureRequest
import com.elnevik.storefrontapp.data.product.models.CustomField
import com.elnevik.storefrontapp.data.remote.ApiEndpoints
import com.elnevik.storefrontapp.data.remote.GenericResponse
import com.elnevik.storefrontapp.data.remote.RepoResponse
import retrofit2.Response

/** Checkout's server calls; network and parsing exceptions come back as RepoErrorResponse. */
class CheckoutRemoteDataSource(
    private val endpoints: ApiEndpoints,
) {
    /**
     * request is a suspend lambda rather than a Response. This puts the endpoint call inside the
     * try; a Response argument would be evaluated by the caller before the try started, and its
     * exception would escape.
     */
    private suspend fun <T> call(request: suspend () -> Response<T>): RepoResponse<T> =
        try {
            // For example, getCart-style calls pass Response<GenericResponse<X>> here and get
            // RepoResponse<GenericResponse<X>> back.
            RepoResponse.create(request())
        } catch (e: Exception) {
            RepoResponse.create(e)
        }

    suspend fun getShippingRate(request: ShippingRateRequest): RepoResponse<GenericResponse<List<ShippingRateResponse>>> =
        call { endpoints.getShippingRate(request) }

    /**
     * T is GeocodingResponse itself here, because this endpoint's body is not wrapped in
     * GenericResponse.
     */
    suspend fun getGeoLocationByLatLng(language: String, lat: Double, lng: Double): RepoResponse<GeocodingResponse> =
        call { endpoints.getGeoLocationByLatLng(language, lat, lng) }

    suspend fun getDeliveryMethods(): RepoResponse<GenericResponse<DeliveryMethodResponse>> =
        call { endpoints.getDeliveryMethods() }

    suspend fun getPaymentMethods(): RepoResponse<GenericResponse<PaymentMethodsResponse>> =
        call { endpoints.getPaymentMethods() }

    suspend fun createOrder(request: CreateOrderRequest): RepoResponse<GenericResponse<CreateOrderResponse>> =
        call { endpoints.createOrder(request) }

    suspend fun addPayment(addPaymentRequest: AddPaymentRequest): RepoResponse<GenericResponse<AddPaymentResponse>> =
        call { endpoints.addPayment(addPaymentRequest) }

    suspend fun verify3DSecure(verify3DSecureRequest: Verify3DSecureRequest): RepoResponse<GenericResponse<AddPaymentResponse>> =
        call { endpoints.verify3DSecure(verify3DSecureRequest) }

    /**
     * orderId is an Int, while CreateOrderResponse.orderId is nullable, so a caller has to supply
     * a non-null value first.
     */
    suspend fun getCheckoutIdForOnlinePayment(orderId: Int): RepoResponse<GenericResponse<PaymentCheckoutIdResponse>> =
        call { endpoints.getCheckoutIdForOnlinePayment(orderId) }

    suspend fun placeOrder(request: PlaceOrderRequest): RepoResponse<GenericResponse<Any>> =
        call { endpoints.placeOrder(request) }

    suspend fun getSupportedCountries(): RepoResponse<GenericResponse<List<AddressCountry>>> =
        call { endpoints.getSupportedCountries() }

    /**
     * Both method names go to the endpoint exactly as given, with no check here.
     */
    suspend fun getCustomFields(deliveryMethod: String, paymentMethod: String): RepoResponse<GenericResponse<List<CustomField>>> =
        call { endpoints.getCustomFields(deliveryMethod, paymentMethod) }
}
