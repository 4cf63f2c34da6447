/*
 * Checks the checkout repository's replayed flows. Setting a value puts it in that flow's replay
 * cache, and null empties it except for the address. clearCache empties the step, note and
 * disable-next flows. The repository is built from a remote source and a cache source, and these
 * tests call only setters and read replay caches.
 */
package com.elnevik.storefrontapp.data.checkout

import checkout.CheckoutStep
import com.elnevik.storefrontapp.data.checkout.models.AppAddress
import com.elnevik.storefrontapp.data.checkout.models.ShippingRateResponse
import com.elnevik.storefrontapp.data.remote.ApiEndpoints
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Retrofit

class CheckoutRepositoryTest {
    /**
     * The remote source needs endpoints to be built, so Retrofit creates them against a local base
     * URL.
     */
    private val endpoints = Retrofit.Builder().baseUrl("http://127.0.0.1/").build().create(ApiEndpoints::class.java)
    private val repository = CheckoutRepository(CheckoutRemoteDataSource(endpoints), CheckoutCacheDataSourceImpl())

    @Test
    fun setValueIsReplayedAndNullClearsIt() = runBlocking {
        val rate = ShippingRateResponse("r1", "Express", 5.0)
        repository.setShippingRate(rate)
        // The replay cache holds the last value set.
        assertEquals(listOf(rate), repository.getOnShippingRate().replayCache)
        repository.setShippingRate(null)
        assertTrue(repository.getOnShippingRate().replayCache.isEmpty())
        // The address is the one value whose null is kept as a value.
        repository.setAppAddress(null)
        // A null address is kept as a value, so the cache holds one null entry rather than none.
        assertEquals(listOf<AppAddress?>(null), repository.getOnAppAddress().replayCache)
    }

    @Test
    fun goNextReplaysStepUntilClearCacheEmptiesAll() = runBlocking {
        repository.goNext(CheckoutStep.PAYMENT)
        repository.setOrderNote("ring twice")
        repository.setDisableNext(true)
        // Setting the note and the disable-next flag leaves the step's replay unchanged.
        assertEquals(listOf(CheckoutStep.PAYMENT), repository.getOnNextStep().replayCache)
        repository.clearCache()
        assertTrue(repository.getOnNextStep().replayCache.isEmpty())
        assertTrue(repository.getOnOrderNote().replayCache.isEmpty())
        assertTrue(repository.getOnDisableNext().replayCache.isEmpty())
    }
}
