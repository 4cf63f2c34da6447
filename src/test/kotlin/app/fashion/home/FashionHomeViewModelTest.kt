/*
 * Drives the fashion home view model against the local server. getLastOrder sets onLastOrder to
 * whether the last-order banner shows, and the test checks the state of the polling job for a
 * guest, for a signed-in shopper, for a delivered order and for an expired session. It also checks
 * that the standard home view model keeps loaded collections unless a refresh is asked for.
 */
package app.fashion.home

import na.StandardHomeViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import testing.StandInTest

class FashionHomeViewModelTest : StandInTest() {
    /**
     * Waits for the first non-null onLastOrder, so each test reads the answer to its own request.
     */
    private fun lastOrderShown(): Pair<Boolean?, FashionHomeViewModel> {
        val viewModel = get<FashionHomeViewModel>()
        viewModel.getLastOrder()
        waitUntil { viewModel.onLastOrder.value != null }
        return viewModel.onLastOrder.value to viewModel
    }

    @Test
    fun guestGetsNoBannerAndNoPolling() {
        val (shown, viewModel) = lastOrderShown()
        assertEquals(false, shown)
        // A guest gets false, and the job has already stopped.
        assertFalse(viewModel.job!!.isActive)
    }

    @Test
    fun orderOnItsWayShowsBannerAndKeepsPolling() {
        signIn()
        val (shown, viewModel) = lastOrderShown()
        assertEquals(true, shown)
        assertTrue(viewModel.job!!.isActive)
    }

    @Test
    fun deliveredOrCancelledOrderHidesBanner() {
        signIn()
        // Changing the server's stored order before asking makes the answer reflect a delivered
        // order.
        val order = server.shop.users.getValue("+962790000001").orders[0]
        order.state = "delivered"
        assertEquals(false, lastOrderShown().first)
    }

    @Test
    fun expiredSessionStopsPolling() {
        signIn()
        expireSession()
        val (shown, viewModel) = lastOrderShown()
        assertEquals(false, shown)
        // An expired session leaves the job cancelled, not merely completed.
        assertTrue(viewModel.job!!.isCancelled)
    }

    @Test
    fun standardHomeKeepsLoadedCollectionsUnlessRefreshed() {
        val viewModel = get<StandardHomeViewModel>()
        viewModel.fetchCollectionsList(false)
        waitUntil { viewModel.collectionsList.value != null }
        val loaded = viewModel.collectionsList.value
        viewModel.fetchCollectionsList(false)
        // A second call without refresh ends with loading false and the very same list instance.
        waitUntil { viewModel.loading.value == false }
        assertSame(loaded, viewModel.collectionsList.value)
        viewModel.fetchCollectionsList(true)
        waitUntil { viewModel.collectionsList.value !== loaded }
        assertNotSame(loaded, viewModel.collectionsList.value)
    }
}
