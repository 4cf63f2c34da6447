/*
 * Runs checkout against the local server and the app's Koin graph. One test walks the whole flow
 * through delivery, payment and confirmation to a placed order. Another shows that a payment
 * method the delivery refuses is dropped. The rest cover step statuses and going back,
 * confirmation failures with coupon entry, a minimum-amount message when store info fails, custom
 * field rules with their delayed save, and that Koin resolves each checkout view model. waitUntil,
 * shopperWith and signIn come from the base class.
 */
package com.elnevik.storefrontapp.fashion.checkout

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.RadioGroup
import app.checkout.CheckoutViewModel
import app.checkout.StepStatus
import checkout.CheckoutStep
import checkout.confirm.CheckoutConfirmationViewModel
import com.elnevik.storefrontapp.data.basket.BasketDataSource
import com.elnevik.storefrontapp.data.basket.models.AddToCartRequest
import com.elnevik.storefrontapp.data.checkout.CheckoutDataSource
import com.elnevik.storefrontapp.data.checkout.models.DeliveryRules
import com.elnevik.storefrontapp.data.checkout.models.PaymentMethod
import com.elnevik.storefrontapp.data.checkout.models.StoreDelivery
import com.elnevik.storefrontapp.data.checkout.models.StoreVisit
import com.elnevik.storefrontapp.data.remote.ValidationException
import com.elnevik.storefrontapp.data.remote.ValidationException.EnumFormValidation
import com.elnevik.storefrontapp.fashion.FashionAppActivity
import com.makane.superchickenjo.R
import delivery.FaCheckoutDeliveryViewModel
import java.io.IOException
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import order.customfields.OrderCustomFieldsViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent.getKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import testing.StandInTest
import java.time.Duration

class CheckoutTest : StandInTest() {
    private val phone = "+962790000001"
    /**
     * This is a getter, so each use asks Koin again instead of holding one instance.
     */
    private val cache get() = get<CheckoutDataSource>()

    /**
     * Advances the main looper's clock by the given seconds, running tasks posted with delays up
     * to then. The coupon and custom-field tests depend on this to release their delayed work.
     */
    private fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun wholeCheckoutPlacesTheOrder() {
        shopperWith(4 to 2)
        val activity = Robolectric.buildActivity(FashionAppActivity::class.java).setup().get()
        activity.navController.navigate(R.id.checkoutFragment)
        // Collects all text shown under the decor view each time it is called, so waits see the
        // latest screen.
        val shown = { shownText(activity.window.decorView) }
        waitUntil { "Home delivery" in shown() }
        // The bullet marks the current step.
        assertTrue("● Delivery" in shown())
        // The first delivery method is chosen, then the shopper's first stored address is handed
        // in through the current entry's saved state handle under selectedAddress.
        activity.findViewById<RadioGroup>(R.id.deliveryMethods).getChildAt(0).performClick()
        val address = server.shop.users.getValue(phone).addresses[0]
        activity.navController.currentBackStackEntry!!.savedStateHandle.set("selectedAddress", address)
        // The test waits for both the rate's text and an enabled next button, then expects the
        // first rate to be checked without a tap.
        waitUntil { "Standard 2.00 JOD" in shown() && activity.findViewById<View>(R.id.nextBtn).isEnabled }
        assertTrue((activity.findViewById<RadioGroup>(R.id.shippingRates).getChildAt(0) as RadioButton).isChecked)
        activity.findViewById<View>(R.id.nextBtn).performClick()
        waitUntil { "● Payment" in shown() && "Cash on delivery" in shown() }
        // single fails unless exactly one view shows this label.
        ArrayList<View>().also { activity.window.decorView.findViewsWithText(it, "Cash on delivery", View.FIND_VIEWS_WITH_TEXT) }.single().performClick()
        activity.findViewById<View>(R.id.nextBtn).performClick()
        // 22.00 is the 20.00 that the same cart totals in the next test plus the 2.00 standard
        // rate. The packaging field must also be shown.
        waitUntil { shown().any { it.endsWith("Total 22.00 JOD") } && "Packaging" in shown() }
        assertTrue("2 × Canvas Tote" in shown())
        // This first tap is expected to fail field validation, since no packaging option is chosen
        // yet. Either validation message is accepted.
        activity.findViewById<View>(R.id.placeOrder).performClick()
        waitUntil { "Choose as many options as this field asks for." in shown() || "This field is required." in shown() }
        // Checking Box satisfies the packaging field, so the second tap places the order and
        // returns home.
        val box = ArrayList<View>().also { activity.window.decorView.findViewsWithText(it, "Box", View.FIND_VIEWS_WITH_TEXT) }
        (box.single() as CheckBox).performClick()
        activity.findViewById<View>(R.id.placeOrder).performClick()
        waitUntil { activity.navController.currentDestination?.id == R.id.fashionHomeFragment }
        // The server now holds the placed order with total 22.0, and the branch "1" cart is empty.
        val order = server.shop.users.getValue(phone).orders[0]
        assertEquals("placed" to 22.0, order.state to order.total)
        assertTrue(server.shop.cart(get<BasketDataSource>().getCartId("1")).lines.isEmpty())
    }

    @Test
    fun aPaymentMethodTheDeliveryRefusesIsDroppedThoughTheListComesLate() {
        shopperWith(4 to 2)
        // Before the activity starts, the cache holds a store visit whose rules list card only, a
        // cash payment, and the payment step.
        runBlocking {
            cache.setDeliveryMethod(StoreVisit("Book a fitting", DeliveryRules(listOf(DeliveryRules.PaymentOptionsEnum.CARD))))
            cache.setPaymentMethod(PaymentMethod(DeliveryRules.PaymentOptionsEnum.CASH))
            cache.goNext(CheckoutStep.PAYMENT)
        }
        val activity = Robolectric.buildActivity(FashionAppActivity::class.java).setup().get()
        activity.navController.navigate(R.id.checkoutFragment)
        val shown = { shownText(activity.window.decorView) }
        // Only card is offered once the screen loads.
        waitUntil { "Card on delivery" in shown() }
        // Next with the kept cash choice is refused, because cash was dropped, so the screen asks
        // the shopper to choose.
        activity.findViewById<View>(R.id.nextBtn).performClick()
        waitUntil { "Choose how to pay." in shown() }
        ArrayList<View>().also { activity.window.decorView.findViewsWithText(it, "Card on delivery", View.FIND_VIEWS_WITH_TEXT) }.single().performClick()
        activity.findViewById<View>(R.id.nextBtn).performClick()
        // After card is chosen, the confirm step opens and placing the order is enabled.
        waitUntil { "● Confirm" in shown() && activity.findViewById<View>(R.id.placeOrder).isEnabled }
        activity.findViewById<View>(R.id.placeOrder).performClick()
        waitUntil { activity.navController.currentDestination?.id == R.id.fashionHomeFragment }
        val order = server.shop.users.getValue(phone).orders[0]
        // The same cart totals 20.0 here, 2.0 less than the delivery flow above.
        assertEquals("placed" to 20.0, order.state to order.total)
    }

    @Test
    fun stepStatusesFollowTheStepAndBackGoesOneStepUp() {
        val viewModel = get<CheckoutViewModel>()
        // Jumping straight to CONFIRM marks both earlier steps done and confirm selected.
        runBlocking { cache.goNext(CheckoutStep.CONFIRM) }
        waitUntil { viewModel.uiState.value.step == CheckoutStep.CONFIRM }
        assertEquals(listOf(StepStatus.DONE, StepStatus.DONE, StepStatus.SELECTED), viewModel.uiState.value.run { listOf(deliveryStatus, paymentStatus, confirmStatus) })
        // disableNext is set to true just before going back. After going back the step is PAYMENT,
        // confirm returns to DEFAULT and next shows as enabled.
        runBlocking { cache.setDisableNext(true) }
        viewModel.goBack()
        waitUntil { viewModel.uiState.value.step == CheckoutStep.PAYMENT }
        assertEquals(StepStatus.DEFAULT to false, viewModel.uiState.value.run { confirmStatus to isNextBtnDisabled })
    }

    @Test
    fun confirmationFailures() {
        shopperWith(4 to 1)
        val viewModel = get<CheckoutConfirmationViewModel>()
        // Below the store's minimum, the message uses the store's figure of 15.00 JOD and ends
        // with a full stop.
        waitUntil { viewModel.uiState.value.orderErrorMsg != null }
        assertEquals("The minimum order is 15.00 JOD.", viewModel.uiState.value.orderErrorMsg)
        // A minimum-amount failure wins over the coupon and cart issues in the same answer.
        val all = hashMapOf(EnumFormValidation.MINIMUM_AMOUNT to "min", EnumFormValidation.COUPON_CODE to "bad", EnumFormValidation.CART_ISSUE to "gone")
        runBlocking { viewModel.handleFailure(ValidationException(all)) }
        assertNull(viewModel.uiState.value.couponCodeErrorMsg)
        assertFalse(viewModel.uiState.value.hasCartIssues)
        // An item is added to the branch "1" cart before any coupon is entered.
        runBlocking { get<BasketDataSource>().addToCart(get<BasketDataSource>().getCartId("1")!!, AddToCartRequest("1", 4, 1, custom_fields = emptyList())) }
        viewModel.onCouponCode("NOPE")
        // Coupon edits are checked only after a delay, so the looper is idled a second to run the
        // pending check.
        idleFor(1)
        waitUntil { viewModel.uiState.value.couponCodeErrorMsg != null }
        assertEquals("This coupon code is not valid.", viewModel.uiState.value.couponCodeErrorMsg)
        viewModel.onCouponCode("WELCOME10")
        idleFor(1)
        // WELCOME10 is expected to give a discount of 2.0 and to clear the coupon error.
        waitUntil { viewModel.uiState.value.cart?.discount == 2.0 }
        assertNull(viewModel.uiState.value.couponCodeErrorMsg)
        // An edit undone within the delay leaves the applied coupon.
        viewModel.onCouponCode("WELCOME")
        viewModel.onCouponCode("WELCOME10")
        idleFor(1)
        assertEquals("WELCOME10", viewModel.uiState.value.couponCode)
    }

    @Test
    fun aMinimumAmountFailureShowsTheServersMessageWhenTheStoreDoesNotLoad() {
        // The app's own client, with the store's info lost as on a failing network.
        getKoin().declare(get<OkHttpClient>().newBuilder().addInterceptor { chain ->
            if (chain.request().url().encodedPath().endsWith("/store")) throw IOException("offline") else chain.proceed(chain.request())
        }.build())
        // This is the same set-up as confirmationFailures. With the store info failing, the
        // message has no full stop and loading has ended.
        shopperWith(4 to 1)
        val viewModel = get<CheckoutConfirmationViewModel>()
        waitUntil { viewModel.uiState.value.orderErrorMsg != null }
        assertEquals("The minimum order is 15.00 JOD" to false, viewModel.uiState.value.run { orderErrorMsg to isLoading })
    }

    @Test
    fun orderFieldRulesAndDebouncedSave() {
        // Delivery and payment are set first. The custom fields view model then publishes its
        // field list on onRefresh.
        runBlocking { cache.setDeliveryMethod(StoreDelivery("Home delivery")); cache.setPaymentMethod(PaymentMethod(DeliveryRules.PaymentOptionsEnum.CASH)) }
        val viewModel = get<OrderCustomFieldsViewModel>()
        waitUntil { viewModel.onRefresh.value != null }
        val packaging = viewModel.onRefresh.value!!.single { it.id == "packaging" }
        // With nothing chosen, validate(false) fails and posts the required message under the
        // field's id.
        assertFalse(viewModel.validate(false))
        assertEquals("This field is required.", viewModel.onValidationResult.value!!["packaging"])
        packaging.options!!.take(2).forEach { viewModel.selectOption(packaging, it, true) }
        // A third selection leaves that option unselected, while the first two stay selected.
        viewModel.selectOption(packaging, packaging.options!![2], true)
        assertEquals(listOf(true, true, false), packaging.options!!.map { it.isSelected })
        assertTrue(viewModel.validate(false))
        // Passing validation saves nothing yet. The replay cache fills only after the looper idles
        // a second.
        assertTrue(cache.getOnOrderCustomField().replayCache.isEmpty())
        idleFor(1)
        waitUntil { cache.getOnOrderCustomField().replayCache.isNotEmpty() }
        // The saved field holds the chosen option values in the order they were picked.
        assertEquals(listOf("box", "bag"), cache.getOnOrderCustomField().replayCache[0]!!.first { it.id == "packaging" }.value)
    }

    @Test
    fun checkoutModuleResolvesItsViewModels() {
        // get throws if any of these classes cannot be resolved, which fails the test.
        listOf(CheckoutViewModel::class, CheckoutConfirmationViewModel::class, OrderCustomFieldsViewModel::class, FaCheckoutDeliveryViewModel::class)
            .forEach { org.koin.java.KoinJavaComponent.getKoin().get<Any>(it) }
    }
}
