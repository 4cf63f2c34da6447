/*
 * Drives the order history, reorder and home-banner screens of FashionAppActivity under
 * Robolectric and checks the results both on screen and in server.shop. Most tests sign in, build
 * the activity, navigate to the history list and wait for its first row to bind. Rows are reached
 * through the row helper, which scrolls before reading a view holder. Reorder results are read
 * back from the server-side cart of branch "1" as (product pk, quantity) pairs. The last two tests
 * skip the UI and call FashionOrderHistoryViewModel directly to check its paging state.
 */
package com.elnevik.storefrontapp.fashion.profile.orders

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.elnevik.storefrontapp.data.basket.BasketDataSource
import com.elnevik.storefrontapp.data.basket.models.AddToCartRequest
import com.elnevik.storefrontapp.data.store.StoreDataSource
import com.elnevik.storefrontapp.fashion.FashionAppActivity
import com.makane.superchickenjo.R
import fashion.orders.FashionOrderHistoryViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import testing.StandInTest

class OrdersTest : StandInTest() {
    private lateinit var activity: FashionAppActivity
    /**
     * Looked up again on each access, so it is null until the history fragment's layout exists;
     * openHistory uses ?. for that reason.
     */
    private val list get() = activity.findViewById<RecyclerView>(R.id.ordersList)

    private fun openHistory() {
        signIn()
        activity = Robolectric.buildActivity(FashionAppActivity::class.java).setup().get()
        activity.navController.navigate(R.id.fashionOrdersHistoryFragment)
        waitUntil { list?.findViewHolderForAdapterPosition(0) != null }
    }

    /**
     * A RecyclerView only binds holders for laid-out positions, so the row is scrolled into view
     * and waited for before findViewHolderForAdapterPosition is trusted with !!.
     */
    private fun row(index: Int): View {
        list.scrollToPosition(index)
        waitUntil { list.findViewHolderForAdapterPosition(index) != null }
        return list.findViewHolderForAdapterPosition(index)!!.itemView
    }
    /**
     * The pairs keep the server's line order, so the comparisons below also check the order of the
     * lines.
     */
    private fun cartLines() = server.shop.cart(get<BasketDataSource>().getCartId("1")).lines.map { it.productPk to it.quantity }

    @Test
    fun historyPagesAtTheEndAndOpensAnOrder() {
        openHistory()
        // The first page holds 10 orders; scrolling to the last of them loads the next page and
        // brings the count to 11.
        assertEquals(10, list.adapter!!.itemCount)
        list.scrollToPosition(9)
        waitUntil { list.adapter!!.itemCount == 11 }
        list.scrollToPosition(0)
        // Row 0 is the newest order, #1012, whose details must list its Linen Shirt line.
        row(0).findViewById<View>(R.id.mainContainer).performClick()
        waitUntil { activity.navController.currentDestination?.id == R.id.fashionOrderDetailsFragment }
        assertTrue(shownText(activity.window.decorView).any { it.startsWith("Order #1012") && "1 × Linen Shirt" in it })
    }

    @Test
    fun trackShowsOnlyOnOrdersWithATrackingUrlAfterScrolling() {
        openHistory()
        list.scrollToPosition(9)
        waitUntil { list.adapter!!.itemCount == 11 }
        // Walks down from row 10 to 0 and back up so that recycled holders are checked in both
        // directions; only rows 0 and 10 may keep a visible track button.
        for (i in (10 downTo 0) + (0..10))
            assertEquals("row $i", i == 0 || i == 10, row(i).findViewById<View>(R.id.trackOrderBtn).isVisible)
    }

    @Test
    fun reorderFillsTheCartAndAsksBeforeMixingWithIt() {
        runBlocking { get<StoreDataSource>().getStoreInfo(false) }
        openHistory()
        // With an empty basket the first reorder fills it without a dialog: order #1012 holds one
        // each of products 1 and 4.
        row(0).findViewById<View>(R.id.reorderBtn).performClick()
        waitUntil { "Your basket now holds 2 items." in shownText(activity.window.decorView) }
        assertEquals(listOf(1 to 1, 4 to 1), cartLines())
        // A second reorder on a non-empty basket asks first; the positive button keeps the basket
        // and adds to it, doubling both lines to 2.
        row(0).findViewById<View>(R.id.reorderBtn).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { cartLines() == listOf(1 to 2, 4 to 2) }
        // The negative button drops the current basket and leaves only row 1's lines, here 1 of
        // product 1 and 2 of product 4.
        row(1).findViewById<View>(R.id.reorderBtn).performClick()
        waitUntil { (ShadowDialog.getLatestDialog() as AlertDialog).isShowing }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitUntil { cartLines() == listOf(1 to 1, 4 to 2) }
    }

    @Test
    fun reorderPutsTheOrderedVariantBackWhetherTheBasketIsKeptOrNot() {
        runBlocking { get<StoreDataSource>().getStoreInfo(false) }
        openHistory()
        row(0).findViewById<View>(R.id.reorderBtn).performClick()
        waitUntil { "Your basket now holds 2 items." in shownText(activity.window.decorView) }
        // Each pair is a dialog button and the cart expected afterwards: keep gives the earlier
        // two lines plus 2 of product 12, replace gives 2 of product 12 alone.
        for ((button, lines) in listOf(DialogInterface.BUTTON_POSITIVE to listOf(1 to 1, 4 to 1, 12 to 2), DialogInterface.BUTTON_NEGATIVE to listOf(12 to 2))) {
            row(2).findViewById<View>(R.id.reorderBtn).performClick()
            waitUntil { (ShadowDialog.getLatestDialog() as AlertDialog?)?.isShowing == true }
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
            waitUntil { cartLines() == lines }
        }
    }

    @Test
    fun homeBannerOpensTrackingWithTheLastOrder() {
        signIn()
        activity = Robolectric.buildActivity(FashionAppActivity::class.java).setup().get()
        waitUntil { activity.findViewById<View>(R.id.lastOrderBanner).visibility == View.VISIBLE }
        // The session is expired before the tap, so the banner must still reach tracking for #1012
        // after that.
        expireSession()
        activity.findViewById<View>(R.id.lastOrderBanner).performClick()
        waitUntil { activity.navController.currentDestination?.id == R.id.orderTrackingFragment && "Order #1012" in shownText(activity.window.decorView) }
        val shown = shownText(activity.window.decorView)
        assertTrue("Order #1012" in shown && "1 × Linen Shirt" in shown)
    }

    @Test
    fun pagingNeitherRefetchesNorGoesPastTheLastPage() {
        signIn()
        val viewModel = get<FashionOrderHistoryViewModel>()
        waitUntil { viewModel.listFashionOrdersHistoryItems.value != null }
        val first = viewModel.listFashionOrdersHistoryItems.value
        // A non-paging call must not reload: loading stays false and the very same list instance
        // is still held.
        viewModel.fetchOrderHistory(false)
        assertEquals(false, viewModel.loading.value)
        assertSame(first, viewModel.listFashionOrdersHistoryItems.value)
        // The paging call loads page two, which holds one order; a further paging call finds no
        // page left and leaves loading false.
        viewModel.fetchOrderHistory(true)
        waitUntil { viewModel.listFashionOrdersHistoryItems.value!!.size == 1 }
        viewModel.fetchOrderHistory(true)
        assertEquals(false, viewModel.loading.value)
    }

    @Test
    fun anEmptyLastPageLeavesTheEmptyStateOff() {
        signIn()
        val viewModel = get<FashionOrderHistoryViewModel>()
        waitUntil { viewModel.listFashionOrdersHistoryItems.value != null }
        // Dropping the oldest order empties page two, which must not switch the empty state on
        // while page one held orders.
        server.shop.users.getValue("+962790000001").orders.removeLast()
        viewModel.fetchOrderHistory(true)
        waitUntil { viewModel.listFashionOrdersHistoryItems.value!!.isEmpty() }
        assertEquals(false, viewModel.emptyState.value)
    }
}
