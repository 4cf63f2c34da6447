/*
 * Declares the shop server's calls as Retrofit suspend functions. Retrofit builds the
 * implementation in NetworkModule, and the remote data sources call it and pass each Response to
 * RepoResponse.create. Almost every answer is wrapped in GenericResponse, whose data field holds
 * the payload; geocode is the one call that returns its body bare. Lists are paged with page_size
 * and marker: the first call passes a null marker, which Retrofit leaves out of the URL, and each
 * later call passes the marker the previous page returned, until it comes back null. An HTTP error
 * status does not throw here, since the return type is Response, but a failed connection does.
 */
package com.elnevik.storefrontapp.data.remote

import com.elnevik.storefrontapp.data.address.models.Address
import com.elnevik.storefrontapp.data.address.models.AddressListResponse
import com.elnevik.storefrontapp.data.ads.AdBanner
import com.elnevik.storefrontapp.data.auth.models.LoginResponse
import com.elnevik.storefrontapp.data.auth.models.UserProfile
import com.elnevik.storefrontapp.data.basket.models.AddToCartRequest
import com.elnevik.storefrontapp.data.basket.models.CartResponse
import com.elnevik.storefrontapp.data.basket.models.IssueMessage
import com.elnevik.storefrontapp.data.basket.models.RefreshCartRequest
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
import com.elnevik.storefrontapp.data.store.models.Store
import com.elnevik.storefrontapp.data.trackingorder.LastOrderResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/** The shop server's REST API. */
interface ApiEndpoints {

    // Products
    @GET("collections/extended")
    suspend fun getListExtendedCollections(): Response<GenericResponse<List<Collections>>>

    /**
     * Filters collections by the given type string, while collections/extended takes no arguments
     * at all.
     */
    @GET("collections")
    suspend fun getListCollections(@Query("type") type: String): Response<GenericResponse<List<Collections>>>

    /** An empty slug lists every product. */
    @GET("products")
    suspend fun getListProductBySlug(
        @Query("collection") slug: String,
        @Query("page_size") pageSize: Int,
        @Query("marker") marker: Int?
    ): Response<GenericResponse<ListProducts>>

    /**
     * The answer is a single Product whose variants list carries its variants, rather than a page.
     */
    @GET("products/{id}")
    suspend fun getProductById(@Path("id") productId: Int): Response<GenericResponse<Product>>

    /**
     * Related products come back as a plain list, not a ListProducts page, so there is no marker
     * to follow.
     */
    @GET("products/{id}/related")
    suspend fun getRelatedProducts(@Path("id") productId: Int): Response<GenericResponse<List<Product>>>

    /**
     * Paged like getListProductBySlug: page_size 20 with a null marker gives the first page of up
     * to 20 hits plus a marker, and passing that marker asks for the next 20.
     */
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

    /**
     * Answers with GeocodingResponse directly rather than inside GenericResponse, so callers read
     * the body without going through data; lat and lng go out as plain query numbers.
     */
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

    /**
     * createOrder, addPayment, verify3DSecure, getCheckoutIdForOnlinePayment and placeOrder make
     * up the payment part of checkout; addPayment and verify3DSecure both answer with
     * AddPaymentResponse, so a caller can handle the two results the same way.
     */
    @POST("checkout/orders")
    suspend fun createOrder(@Body request: CreateOrderRequest): Response<GenericResponse<CreateOrderResponse>>

    @POST("checkout/payments")
    suspend fun addPayment(@Body request: AddPaymentRequest): Response<GenericResponse<AddPaymentResponse>>

    @POST("checkout/payments/verify")
    suspend fun verify3DSecure(@Body request: Verify3DSecureRequest): Response<GenericResponse<AddPaymentResponse>>

    /**
     * Takes an order's numeric id in the path, unlike the other checkout calls, which send a body
     * or nothing.
     */
    @GET("checkout/orders/{id}/checkout-id")
    suspend fun getCheckoutIdForOnlinePayment(@Path("id") orderId: Int): Response<GenericResponse<PaymentCheckoutIdResponse>>

    /**
     * The payload is typed Any, so Moshi parses whatever arrives into plain maps, lists and
     * values, and no model is applied to it.
     */
    @POST("checkout/place")
    suspend fun placeOrder(@Body request: PlaceOrderRequest): Response<GenericResponse<Any>>

    @GET("countries")
    suspend fun getSupportedCountries(): Response<GenericResponse<List<AddressCountry>>>

    /**
     * Which custom fields apply depends on both the chosen delivery method and the chosen payment
     * method, sent as query strings.
     */
    @GET("checkout/custom-fields")
    suspend fun getCustomFields(
        @Query("delivery_method") deliveryMethod: String,
        @Query("payment_method") paymentMethod: String
    ): Response<GenericResponse<List<CustomField>>>

    // Store
    @GET("store")
    suspend fun getStoreInfo(@Query("branch") branchId: String): Response<GenericResponse<Store>>

    @GET("ads/banner")
    suspend fun getAdsBanner(): Response<GenericResponse<AdBanner>>

    // Auth: the session token goes in the Authorization header
    @GET("profile")
    suspend fun getUserProfile(@Query("branch") branchId: String): Response<GenericResponse<UserProfile>>

    /**
     * The body is an untyped string map that Moshi writes as a JSON object, so the caller decides
     * its keys.
     */
    @POST("auth/phone")
    suspend fun loginByPhone(@Body body: Map<String, String>): Response<GenericResponse<Any>>

    @POST("auth/verify")
    suspend fun verifyCode(@Body body: Map<String, String>): Response<GenericResponse<LoginResponse>>

    @POST("auth/logout")
    suspend fun signOut(): Response<GenericResponse<Any>>

    @PUT("profile")
    suspend fun updateProfile(@Body profile: UserProfile): Response<GenericResponse<UserProfile>>

    @POST("profile/password")
    suspend fun changePassword(@Body body: Map<String, String>): Response<GenericResponse<Any>>

    // Basket
    @POST("carts")
    suspend fun initializeCart(@Body body: Map<String, String>): Response<GenericResponse<CartResponse>>

    @POST("carts/{id}/items")
    suspend fun addToCart(@Path("id") cartId: String, @Body request: AddToCartRequest): Response<GenericResponse<CartResponse>>

    @GET("carts/{id}")
    suspend fun getCart(@Path("id") cartId: String): Response<GenericResponse<CartResponse>>

    /**
     * The new quantity goes in a JSON body of string keys to ints, and key names the cart line in
     * the path alongside the cart id.
     */
    @POST("carts/{id}/items/{key}/quantity")
    suspend fun changeQuantity(
        @Path("id") cartId: String,
        @Path("key") key: String,
        @Body body: Map<String, Int>
    ): Response<GenericResponse<CartResponse>>

    /**
     * Unlike the other cart calls, it takes no cart id in the path and answers with a list of
     * IssueMessage instead of the cart.
     */
    @POST("carts/refresh")
    suspend fun refreshCart(@Body request: RefreshCartRequest): Response<GenericResponse<List<IssueMessage>>>

    @DELETE("carts/{id}/items/{key}")
    suspend fun removeItem(@Path("id") cartId: String, @Path("key") key: String): Response<GenericResponse<CartResponse>>

    // Addresses
    @GET("addresses")
    suspend fun getAddresses(
        @Query("page_size") pageSize: Int,
        @Query("marker") marker: Int?
    ): Response<GenericResponse<AddressListResponse>>

    @POST("addresses")
    suspend fun addAddress(@Body address: Address): Response<GenericResponse<Address>>

    @PUT("addresses/{id}")
    suspend fun editAddress(@Path("id") addressId: Int, @Body address: Address): Response<GenericResponse<Address>>

    /**
     * Answers with a list of addresses rather than the one deleted.
     */
    @DELETE("addresses/{id}")
    suspend fun deleteAddress(@Path("id") addressId: Int): Response<GenericResponse<List<Address>>>

    // Tracking
    @GET("orders/last")
    suspend fun getLastOrder(): Response<GenericResponse<LastOrderResponse>>

    // Common
    @GET("currency/rate")
    suspend fun getCurrencyRate(@Query("from") from: String, @Query("to") to: String): Response<GenericResponse<Double>>
}
