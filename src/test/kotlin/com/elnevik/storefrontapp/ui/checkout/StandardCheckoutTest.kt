/*
 * Exercises the standard checkout screen of FashionAppActivity: picking a delivery row, a payment
 * option, a note and a pickup time, and placing orders. The choices are checked in the
 * CheckoutDataSource flows through their replay caches, and placed orders through the newest order
 * stored for the signed-in user in server.shop. Helpers find views by their shown text and
 * delivery rows by adapter position. openWithCart fills the cart with two of product 4 and picks
 * cash payment, then placeOrder waits either for an error text or for the return to the home
 * screen.
 */
package com.elnevik.storefrontapp.ui.checkout

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.elnevik.storefrontapp.data.checkout.CheckoutDataSource
import com.elnevik.storefrontapp.data.checkout.models.DeliveryRules.PaymentOptionsEnum
import com.elnevik.storefrontapp.data.checkout.models.PaymentMethod
import com.elnevik.storefrontapp.data.checkout.models.StorePickup
import com.elnevik.storefrontapp.data.checkout.models.StoreVisit
import com.elnevik.storefrontapp.fashion.FashionAppActivity
import com.elnevik.storefrontapp.ui.checkout.flat.paymentMethod.PaymentMethodsFragment
import com.makane.superchickenjo.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import testing.StandInTest
import java.time.Duration

class StandardCheckoutTest : StandInTest() {
    /**
     * Resolved again on each access rather than held in a field.
     */
    private val cache get() = get<CheckoutDataSource>()
    private lateinit var activity: FashionAppActivity

    private fun open() {
        activity = Robolectric.buildActivity(FashionAppActivity::class.java).setup().get()
        activity.navController.navigate(R.id.standardCheckoutFragment)
        // Both option lists must have rendered before a test taps a delivery row or a payment
        // option.
        waitUntil { "Pick up in store" in shown() && "Card on delivery" in shown() }
    }

    private fun shown() = shownText(activity.window.decorView)
    /**
     * findViewsWithText matches text containing the search string and ignores case, so the first
     * match is used; first() throws when nothing matches.
     */
    private fun view(text: String) = ArrayList<View>().also { activity.window.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.first()
    /**
     * Row 0 leads to home delivery, row 1 to a StoreVisit and row 2 to a StorePickup, as the
     * tests' assertions show.
     */
    private fun deliveryRow(index: Int) = activity.findViewById<RecyclerView>(R.id.recyclerOptions).findViewHolderForAdapterPosition(index)!!.itemView

    /** Opens the checkout for a signed-in shopper with two totes (20.00 JOD) in the cart, paying cash. */
    private fun openWithCart(deliveryRow: Int) {
        shopperWith(4 to 2)
        open()
        deliveryRow(deliveryRow).performClick()
        view("Cash on delivery").performClick()
    }

    /** Taps Place order and waits for [error] shown, or without one for the order placed. */
    private fun placeOrder(error: String? = null) {
        activity.findViewById<View>(R.id.placeOrder).performClick()
        // A placed order is detected by the return to fashionHomeFragment.
        waitUntil { if (error != null) error in shown() else activity.navController.currentDestination?.id == R.id.fashionHomeFragment }
    }

    /** Picks the shopper's address at [row] from the list that Choose address opens. */
    private fun chooseAddress(row: Int) {
        view("Choose address").performClick()
        // Re-queried on each call because the address list may not be inflated yet.
        val addresses = { activity.findViewById<RecyclerView>(R.id.addressList)?.findViewHolderForAdapterPosition(row) }
        waitUntil { addresses() != null }
        addresses()!!.itemView.performClick()
    }

    /**
     * orders[0] is taken as the newest order, and the helper returns its state with its total.
     */
    private fun newestOrder() = server.shop.users.getValue("+962790000001").orders[0].run { state to total }

    @Test
    fun choicesReachTheCheckoutCache() {
        open()
        deliveryRow(1).performClick()
        // Choosing a store visit hides the cash option, which is the cue that the choice has been
        // taken.
        waitUntil { "Cash on delivery" !in shown() }
        assertTrue(cache.getOnDeliveryMethod().replayCache.single() is StoreVisit)
        view("Card on delivery").performClick()
        waitUntil { cache.getOnPaymentMethod().replayCache.isNotEmpty() }
        assertEquals(PaymentOptionsEnum.CARD, (cache.getOnPaymentMethod().replayCache.single() as PaymentMethod).option)
        val entry = activity.navController.currentBackStackEntry!!.savedStateHandle
        assertEquals(PaymentOptionsEnum.CARD, entry.get<PaymentMethod>(PaymentMethodsFragment.PAYMENT_DATA)!!.option)
        view("Note for the store").performClick()
        activity.findViewById<EditText>(R.id.note).setText("Leave it at the door")
        // After pending work runs the note cache is still empty; only after the main looper clock
        // moves on 200 ms does the note arrive, so it is written after a delay.
        waitUntil { true }
        assertTrue(cache.getOnOrderNote().replayCache.isEmpty())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(listOf("Leave it at the door"), cache.getOnOrderNote().replayCache)
    }

    @Test
    fun visitAndPickUpShowTheDatePickerAndDeliveryRemovesIt() {
        open()
        val container = activity.findViewById<ViewGroup>(R.id.fragmentSelectedContainer)
        deliveryRow(2).performClick()
        waitUntil { "When will you pick it up?" in shown() }
        assertTrue(cache.getOnDeliveryMethod().replayCache.single() is StorePickup)
        // Taps the first day listed in the pickup's schedule, then an hour.
        view(cache.getOnDeliveryMethod().replayCache.single().let { (it as StorePickup).schedule!![0] }).performClick()
        view("14:00").performClick()
        waitUntil { cache.getOnOrderDateAndTime().replayCache.isNotEmpty() }
        deliveryRow(0).performClick()
        // Returning to home delivery removes the date picker fragment from its container.
        waitUntil { container.childCount == 0 }
    }

    @Test
    fun validationErrorsShowOnTheirFragments() {
        open()
        // With nothing chosen, both the payment and the delivery errors show, while the note check
        // passes because no note was typed.
        activity.findViewById<View>(R.id.placeOrder).performClick()
        waitUntil { "Choose how to pay." in shown() }
        assertTrue("Choose how the order reaches you." in shown())
        assertFalse("Keep the note under 250 characters." in shown())
    }

    @Test
    fun aPickUpIsRefusedWithoutATime() {
        openWithCart(2)
        waitUntil { "When will you pick it up?" in shown() }
        placeOrder("Choose a day and an hour.")
        view((cache.getOnDeliveryMethod().replayCache.single() as StorePickup).schedule!![0]).performClick()
        view("14:00").performClick()
        placeOrder()
        // A pickup adds no fee: two totes at 10.00 make 20.0.
        assertEquals("placed" to 20.0, newestOrder())
    }

    @Test
    fun aHomeDeliveryIsRefusedWithoutAnAddressOrARate() {
        openWithCart(0)
        placeOrder("Choose the address to deliver to.")
        chooseAddress(0)
        // Address 0 offers a single rate, which is preselected: 20.00 + 2.00 gives 22.0.
        waitUntil { "Amman, Jordan\nStandard 2.00 JOD" in shown() }
        placeOrder()
        assertEquals("placed" to 22.0, newestOrder())
        openWithCart(0)
        chooseAddress(1)
        waitUntil { "Express 9.00 JOD" in shown() }
        // Address 1 offers two rates with neither preselected, so placing is refused until one is
        // picked; Express gives 20.00 + 9.00 = 29.0.
        placeOrder("Choose a shipping rate.")
        assertTrue("Standard 5.00 JOD" in shown() && "Express 9.00 JOD" in shown())
        view("Express 9.00 JOD").performClick()
        placeOrder()
        assertEquals("placed" to 29.0, newestOrder())
    }
}
