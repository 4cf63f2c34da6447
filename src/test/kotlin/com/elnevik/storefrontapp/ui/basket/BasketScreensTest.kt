/*
 * Checks the basket screens against the cart held by server.shop. cartWith builds a cart through
 * the app's own StoreDataSource and BasketDataSource and remembers its id, so serverQuantities can
 * read the same cart back. open builds FashionAppActivity and navigates to one basket destination,
 * and the row helper reads bound holders of the cartRc list. Most tests change quantities through
 * the row buttons, then wait until the shown totals and the server quantities agree. One test also
 * swaps in an intercepting OkHttpClient to hold back a cart reload's response.
 */
package com.elnevik.storefrontapp.ui.basket

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import basket.BasketModel
import com.elnevik.storefrontapp.data.basket.BasketDataSource
import com.elnevik.storefrontapp.data.basket.models.AddToCartRequest
import com.elnevik.storefrontapp.data.store.StoreDataSource
import com.elnevik.storefrontapp.fashion.FashionAppActivity
import com.makane.superchickenjo.R
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent.getKoin
import org.robolectric.Robolectric
import testing.StandInTest

class BasketScreensTest : StandInTest() {
    /**
     * Set by cartWith and read by serverQuantities; it must be filled before either helper's later
     * use.
     */
    private lateinit var cartId: String

    /** A cart of the current branch holding [pks], one of each, made the way the app adds items. */
    private fun cartWith(vararg pks: Int) = runBlocking {
        val store = get<StoreDataSource>()
        store.getStoreInfo(false)
        val basket = get<BasketDataSource>()
        // initializeCart runs before getCartId so the current branch has a cart id; the !! fails
        // the test if none was made.
        basket.initializeCart(store.getCurrentBranchId())
        cartId = basket.getCartId(store.getCurrentBranchId())!!
        pks.forEach { basket.addToCart(cartId, AddToCartRequest("1", it, 1, custom_fields = emptyList())) }
    }

    private fun open(destination: Int) = Robolectric.buildActivity(FashionAppActivity::class.java).setup().get().apply {
        navController.navigate(destination)
    }

    private fun FashionAppActivity.shown() = shownText(window.decorView)
    private fun serverQuantities() = server.shop.cart(cartId).lines.map { it.quantity }
    /**
     * Reads without scrolling, so only rows already laid out can be used; the !! throws for
     * others.
     */
    private fun FashionAppActivity.row(index: Int) = findViewById<RecyclerView>(R.id.cartRc).findViewHolderForAdapterPosition(index)!!.itemView

    @Test
    fun fashionBasketShowsCartAndChangesQuantities() {
        // Product 4 comes first, so row 0 is the tote: plus adds its 10.00 JOD (35.00 to 45.00)
        // and sets the server quantities to [2, 1].
        cartWith(4, 1)
        val activity = open(R.id.fashionBasketFragment)
        waitUntil { "35.00 JOD" in activity.shown() }
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.cartRc).adapter!!.itemCount)
        activity.row(0).findViewById<View>(R.id.btnPlus).performClick()
        waitUntil { "45.00 JOD" in activity.shown() }
        assertEquals(listOf(2, 1), serverQuantities())
        activity.row(0).findViewById<View>(R.id.btnMinus).performClick()
        waitUntil { serverQuantities() == listOf(1, 1) && "35.00 JOD" in activity.shown() }
    }

    @Test
    fun removingTheLastItemShowsTheEmptyCart() {
        cartWith(4)
        val activity = open(R.id.fashionBasketFragment)
        waitUntil { "Canvas Tote" in activity.shown() }
        // Tapping the only row itself removes the line, leaving the server cart empty and the
        // empty text visible.
        activity.row(0).performClick()
        waitUntil { activity.findViewById<TextView>(R.id.txtEmptyCart).visibility == View.VISIBLE }
        assertEquals(emptyList<Int>(), serverQuantities())
    }

    @Test
    fun basketShowsCartAndReloadsWhenAsked() {
        cartWith(2)
        val activity = open(R.id.basketFragment)
        waitUntil { "45.00 JOD" in activity.shown() && "1 item" in activity.shown() }
        activity.row(0).findViewById<View>(R.id.btnPlus).performClick()
        waitUntil { "90.00 JOD" in activity.shown() && "2 items" in activity.shown() }
        // Lines are cleared on the server alone, so only a reload started by the saved-state flag
        // can bring the screen to 0.00 JOD.
        server.shop.cart(cartId).lines.clear()
        activity.navController.currentBackStackEntry!!.savedStateHandle.set("refresh_cart_in_basket_fragment", true)
        waitUntil { "0.00 JOD" in activity.shown() && "Your cart is empty." in activity.shown() }
    }

    @Test
    fun aReloadAnsweredAfterAChangeLeavesTheChangedCart() {
        val held = CountDownLatch(1)
        val release = CountDownLatch(1)
        var hold = false
        // The app's own client, holding a cart reload's answer as a slow network would.
        getKoin().declare(get<OkHttpClient>().newBuilder().addInterceptor { chain ->
            chain.proceed(chain.request()).also {
                // Only the first cart GET after hold is set is held, since hold is cleared at
                // once; the response has already been fetched and is blocked on OkHttp's thread
                // until release.
                if (hold && chain.request().method() == "GET" && "carts" in chain.request().url().encodedPath()) {
                    hold = false
                    held.countDown()
                    release.await()
                }
            }
        }.build())
        // The client is declared before the cart is made and the activity is built, so both
        // resolve the intercepting client.
        cartWith(2)
        val activity = open(R.id.basketFragment)
        waitUntil { "1 item" in activity.shown() }
        hold = true
        activity.navController.currentBackStackEntry!!.savedStateHandle.set("refresh_cart_in_basket_fragment", true)
        // Count 0 means the reload's answer is held, still showing the one item the cart had
        // before the minus tap.
        waitUntil { held.count == 0L }
        activity.row(0).findViewById<View>(R.id.btnMinus).performClick()
        waitUntil { "Your cart is empty." in activity.shown() }
        // Releasing the stale answer must not bring the removed line back: once the progress view
        // hides, 0 items and 0.00 JOD remain.
        release.countDown()
        waitUntil { !activity.findViewById<View>(R.id.progress).isShown }
        assertTrue("0 items" in activity.shown() && "0.00 JOD" in activity.shown())
    }

    @Test
    fun checkoutBasketListsTheSharedCart() {
        cartWith(1, 4)
        // The cart is loaded into BasketModel before the screen opens, and the checkout list shows
        // those lines.
        runBlocking { get<BasketModel>().load() }
        val activity = open(R.id.faCheckoutBasketFragment)
        waitUntil { "1 × Linen Shirt" in activity.shown() }
        assertTrue("1 × Canvas Tote" in activity.shown())
        activity.findViewById<View>(R.id.viewAllBtn).performClick()
        // The bottom sheet is added to the current screen's own child fragment manager, reached
        // through the nav host's primary navigation fragment.
        val screen = activity.supportFragmentManager.findFragmentById(R.id.navHost)!!.childFragmentManager.primaryNavigationFragment!!
        waitUntil { screen.childFragmentManager.findFragmentByTag("FashionCheckoutBasketDetailsBottomSheetFragment") != null }
    }
}
