package com.elnevik.storefrontapp.data.remote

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
import com.elnevik.storefrontapp.data.ordershistory.models.OrderHistoryResponse
import com.elnevik.storefrontapp.data.ordershistory.models.ReorderRequest
import com.elnevik.storefrontapp.data.ordershistory.models.ReorderResponse
import com.elnevik.storefrontapp.data.product.models.Collections
import com.elnevik.storefrontapp.data.product.models.CustomField
import com.elnevik.storefrontapp.data.product.models.ListProducts
import com.elnevik.storefrontapp.data.product.models.Product
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The shop server's REST API. */
interface ApiEndpoints {

    // Products
    @GET("collections/extended")
    suspend fun getListExtendedCollections(): Response<GenericResponse<List<Collections>>>

    @GET("collections")
    suspend fun getListCollections(@Query("type") type: String): Response<GenericResponse<List<Collections>>>

    /** An empty slug lists every product. */
    @GET("products")
    suspend fun getListProductBySlug(
        @Query("collection") slug: String,
        @Query("page_size") pageSize: Int,
        @Query("marker") marker: Int?
    ): Response<GenericResponse<ListProducts>>

    @GET("products/{id}")
    suspend fun getProductById(@Path("id") productId: Int): Response<GenericResponse<Product>>

    @GET("products/{id}/related")
    suspend fun getRelatedProducts(@Path("id") productId: Int): Response<GenericResponse<List<Product>>>

    @GET("products/search")
    suspend fun searchProductByQuery(
        @Query("q") query: String,
        @Query("page_size") pageSize: Int,
        @Query("marker") marker: Int?
    ): Response<GenericResponse<ListProducts>>

    // Orders history
    @GET("orders")
    suspend fun getOrdersHistory(
        @Query("page_size") pageSize: Int,
        @Query("marker") marker: Int?
    ): Response<GenericResponse<OrderHistoryResponse>>

    /** Like getOrdersHistory, without cancelled orders. */
    @GET("orders?filter=active")
    suspend fun getOrdersHistoryWithFilter(
        @Query("page_size") pageSize: Int,
        @Query("marker") marker: Int?
    ): Response<GenericResponse<OrderHistoryResponse>>

    @POST("orders/reorder")
    suspend fun reorder(@Body request: ReorderRequest): Response<GenericResponse<ReorderResponse>>

    // Checkout
    @POST("checkout/shipping-rates")
    suspend fun getShippingRate(@Body request: ShippingRateRequest): Response<GenericResponse<List<ShippingRateResponse>>>

    @GET("geocode")
    suspend fun getGeoLocationByLatLng(
        @Query("language") language: String,
        @Query("lat") lat: Double,
        @Query("lng") lng: Double
    ): Response<GeocodingResponse>

    @GET("checkout/delivery-methods")
    suspend fun getDeliveryMethods(): Response<GenericResponse<DeliveryMethodResponse>>

    @GET("checkout/payment-methods")
    suspend fun getPaymentMethods(): Response<GenericResponse<PaymentMethodsResponse>>

    @POST("checkout/orders")
    suspend fun createOrder(@Body request: CreateOrderRequest): Response<GenericResponse<CreateOrderResponse>>

    @POST("checkout/payments")
    suspend fun addPayment(@Body request: AddPaymentRequest): Response<GenericResponse<AddPaymentResponse>>

    @POST("checkout/payments/verify")
    suspend fun verify3DSecure(@Body request: Verify3DSecureRequest): Response<GenericResponse<AddPaymentResponse>>

    @GET("checkout/orders/{id}/checkout-id")
    suspend fun getCheckoutIdForOnlinePayment(@Path("id") orderId: Int): Response<GenericResponse<PaymentCheckoutIdResponse>>

    @POST("checkout/place")
    suspend fun placeOrder(@Body request: PlaceOrderRequest): Response<GenericResponse<Any>>

    @GET("countries")
    suspend fun getSupportedCountries(): Response<GenericResponse<List<AddressCountry>>>

    @GET("checkout/custom-fields")
    suspend fun getCustomFields(
        @Query("delivery_method") deliveryMethod: String,
        @Query("payment_method") paymentMethod: String
    ): Response<GenericResponse<List<CustomField>>>

    // Common
    @GET("currency/rate")
    suspend fun getCurrencyRate(@Query("from") from: String, @Query("to") to: String): Response<GenericResponse<Double>>
}
