/*
 * Calls each data source against the local server and checks the answers. The areas covered are
 * product lookups and pages, the kept branch id, sign-in by code, one cart per branch, data only a
 * signed-in shopper may read, store-wide lists, and a currency rate that is still answered after
 * the server stops.
 */
package com.elnevik.storefrontapp.data

import com.elnevik.storefrontapp.data.address.AddressDataSource
import com.elnevik.storefrontapp.data.address.models.Address
import com.elnevik.storefrontapp.data.ads.AdsBannerDataSource
import com.elnevik.storefrontapp.data.auth.AuthDataSource
import com.elnevik.storefrontapp.data.basket.BasketDataSource
import com.elnevik.storefrontapp.data.checkout.CheckoutDataSource
import com.elnevik.storefrontapp.data.common.CommonDataSource
import com.elnevik.storefrontapp.data.ordershistory.OrdersHistoryDataSource
import com.elnevik.storefrontapp.data.product.ProductDataSource
import com.elnevik.storefrontapp.data.remote.RepoErrorResponse
import com.elnevik.storefrontapp.data.remote.RepoResponse
import com.elnevik.storefrontapp.data.remote.RepoSuccessResponse
import com.elnevik.storefrontapp.data.remote.UnauthorizedException
import com.elnevik.storefrontapp.data.store.StoreDataSource
import com.elnevik.storefrontapp.data.trackingorder.TrackingOrderDataSource
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import testing.StandInTest

class DataSourcesTest : StandInTest() {
    /**
     * body and error cast a response to its success or error kind. A response of the other kind
     * throws ClassCastException, so an unexpected outcome fails the test.
     */
    private fun <T> RepoResponse<T>.body() = (this as RepoSuccessResponse).body
    private fun RepoResponse<*>.error() = (this as RepoErrorResponse).error

    @Test
    fun productsAndCollections() = runBlocking {
        val products = get<ProductDataSource>()
        assertEquals("Linen Shirt", products.getProductById(1).body().data.name)
        // A missing product comes back as an error response carrying a message, not as a thrown
        // exception.
        assertEquals("No product 999", products.getProductById(999).error().message)
        assertEquals(listOf(2, 4), products.getRelatedProducts(1).body().data.map { it.pk })
        // Asking for 3 items with no marker gives 3 items and a marker of 3, the count reached,
        // which the next page's call passes back.
        val page = products.getListProductBySlug("", 3, null).body().data
        assertEquals(3 to 3, page.data!!.size to page.marker)
        // Without a refresh, the extended collections come back in this order of slugs.
        assertEquals(listOf("summer", "outerwear", "featured"), products.getListExtendedCollections(false).body().data.map { it.slug })
    }

    @Test
    fun storeRemembersItsBranch() = runBlocking {
        val store = get<StoreDataSource>()
        // No branch id is kept before the store info loads. Loading it records branch "1".
        assertEquals("", store.getCurrentBranchId())
        assertEquals("JOD", store.getStoreInfo(false).body().data.currency)
        assertEquals("1", store.getCurrentBranchId())
    }

    @Test
    fun signInByCode() = runBlocking {
        val auth = get<AuthDataSource>()
        // Before sign-in the profile reports a guest.
        assertTrue(auth.getUserProfile(false, "1").body().data.isGuest)
        auth.loginByPhone("+962790000001")
        // A wrong code gives an error response with this message. The base class's signIn then
        // completes sign-in.
        assertEquals("Wrong code", auth.verifyCode("+962790000001", "0000").error().message)
        signIn()
        assertEquals("Lina", auth.getUserProfile(false, "1").body().data.firstName)
    }

    @Test
    fun cartIsCreatedOncePerBranch() = runBlocking {
        val basket = get<BasketDataSource>()
        // There is no cart before initializeCart. Afterwards its id is kept for branch "1" only.
        assertNull(basket.getCartId("1"))
        val id = basket.initializeCart("1").body().data.id
        assertEquals(id, basket.getCartId("1"))
        assertNull(basket.getCartId("2"))
    }

    @Test
    fun signedInShopperData() = runBlocking {
        val tracking = get<TrackingOrderDataSource>()
        // Without sign-in both calls return an error response holding UnauthorizedException.
        assertTrue(tracking.getLastOrder().error() is UnauthorizedException)
        assertTrue(get<AddressDataSource>().deleteAddress(Address(id = 1)).error() is UnauthorizedException)
        signIn()
        // After sign-in the last order is on its way, and deleting address 1 returns a list of one
        // address.
        assertEquals("on_the_way", tracking.getLastOrder().body().data.state)
        assertEquals(1, get<AddressDataSource>().deleteAddress(Address(id = 1)).body().data.size)
        val history = get<OrdersHistoryDataSource>()
        // Pages of 10 give a marker of 10 on the first page and no marker on the page from 10. The
        // filtered call with limit 20 returns 11 orders, so the second page holds the last one.
        val first = history.getOrdersHistory(10, null).body().data
        assertEquals(10 to 10, first.data!!.size to first.marker)
        assertNull(history.getOrdersHistory(10, 10).body().data.marker)
        assertEquals(11, history.getOrderHistoryWithFilter(20, null).body().data.data!!.size)
    }

    @Test
    fun storeWideData() = runBlocking {
        assertEquals("Winter sale: up to 25% off", get<AdsBannerDataSource>().getAdsBanner().body().data.title)
        assertEquals(listOf("JO", "AE"), get<CheckoutDataSource>().getSupportedCountries().body().data.map { it.code })
    }

    @Test
    fun currencyRateFallsBackToTheKeptOne() = runBlocking {
        val common = get<CommonDataSource>()
        // The JOD to AED rate is kept after it is first fetched. After server.stop that same pair
        // is still answered, but the reverse pair, never fetched, gives an error response.
        assertEquals(5.18, common.getCurrencyRate("JOD", "AED").body().data, 1e-9)
        assertEquals("Unknown currency XYZ", common.getCurrencyRate("JOD", "XYZ").error().message)
        server.stop()
        assertEquals(5.18, common.getCurrencyRate("JOD", "AED").body().data, 1e-9)
        assertTrue(common.getCurrencyRate("AED", "JOD") is RepoErrorResponse)
    }
}
