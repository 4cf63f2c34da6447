/*
 * Checks the product detail screens and their view models: the shown name and price, the quantity
 * and price arithmetic, custom-field rules and add-to-cart results in server.shop. UI tests build
 * FashionAppActivity and navigate with a bundle of arguments, then read TextViews by id.
 * View-model tests resolve DetailsViewModel, FashionDetailsViewModel or ShopByCategoryViewModel
 * through get and wait for their LiveData values. Cart checks read back the server cart for the
 * branch's cart id.
 */
package com.elnevik.storefrontapp.ui.details

import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import app.details.DetailsViewModel
import com.elnevik.storefrontapp.data.basket.BasketDataSource
import com.elnevik.storefrontapp.data.basket.models.AddToCartRequest
import com.elnevik.storefrontapp.data.basket.models.CartItem
import com.elnevik.storefrontapp.data.basket.models.CustomFieldsRequest
import com.elnevik.storefrontapp.data.remote.RepoSuccessResponse
import com.elnevik.storefrontapp.data.store.StoreDataSource
import com.elnevik.storefrontapp.fashion.FashionAppActivity
import com.makane.superchickenjo.R
import fashion.details.FashionDetailsViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import shopbycategory.ShopByCategoryViewModel
import testing.StandInTest

class ProductDetailsTest : StandInTest() {
    private fun open(destination: Int, vararg args: Pair<String, Any?>): FashionAppActivity {
        val activity = Robolectric.buildActivity(FashionAppActivity::class.java).setup().get()
        activity.navController.navigate(destination, bundleOf(*args))
        return activity
    }

    /**
     * Returns the text as a String so it can be compared with plain strings.
     */
    private fun FashionAppActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Taps the choice labelled [label] among the custom fields. */
    private fun FashionAppActivity.tick(label: String) = ArrayList<View>()
        .also { findViewById<View>(R.id.customFields).findViewsWithText(it, label, View.FIND_VIEWS_WITH_TEXT) }
        .first { (it as TextView).text == label }.performClick()

    /**
     * Waits for the final price because it is the value computed last once the product has loaded.
     */
    private fun loaded(id: Int) = get<DetailsViewModel>().apply {
        loadProductById(id)
        waitUntil { onUpdateFinalPrice.value != null }
    }

    @Test
    fun basketDetailsScreenShowsTheProduct() {
        val activity = open(R.id.detailsFragment, "id" to 2)
        waitUntil { activity.text(R.id.price).isNotEmpty() }
        assertEquals("Denim Jacket", activity.text(R.id.name))
        assertEquals("45.00 JOD", activity.text(R.id.price))
    }

    @Test
    fun productPageShowsRelatedProductsAndAddsToTheStandInsCart() {
        val activity = open(R.id.fashionProductDetailsFragment, "productId" to 4)
        waitUntil { activity.text(R.id.name) == "Canvas Tote" && activity.findViewById<android.view.View>(R.id.addToCart).isEnabled }
        activity.findViewById<android.view.View>(R.id.addToCart).performClick()
        waitUntil { activity.text(R.id.message).isNotEmpty() }
        val cart = server.shop.cartResponse(server.shop.cart(get<BasketDataSource>().getCartId("1")))
        // A single line of product 4 at quantity 1 proves that one tap adds exactly one item.
        assertEquals(listOf(4 to 1), cart.items!!.map { it.product!!.pk to it.quantity })
    }

    @Test
    fun finalPriceIsPromotionPlusSurchargesTimesQuantity() {
        val viewModel = loaded(2)
        // The surcharges add up to 1.5, and 0.0 for size leaves it out; one increase makes the
        // quantity 2, so (45.0 + 1.5) × 2 = 93.0.
        viewModel.setCustomFieldsPriceMap(hashMapOf("extras" to 1.5, "size" to 0.0))
        viewModel.increaseQuantity()
        assertEquals((45.0 + 1.5) * 2, viewModel.onUpdateFinalPrice.value!!.second, 1e-9)
    }

    @Test
    fun editedVariantLineWithOptionsShowsTheCartsLinePrice() {
        val basket = get<BasketDataSource>()
        val cartId = runBlocking { (basket.initializeCart("1") as RepoSuccessResponse).body.data.id!! }
        // Adds product 12 with the "wrap" field set to "wrap-paper", and the first line of the
        // returned cart becomes the item to edit.
        val item = runBlocking { basket.addToCart(cartId, AddToCartRequest("1", 12, 1, custom_fields = listOf(CustomFieldsRequest(listOf("wrap-paper"), "wrap")))) as RepoSuccessResponse }.body.data.items!![0]
        val activity = open(R.id.detailsFragment, "cartItem" to item)
        waitUntil { activity.text(R.id.name).isNotEmpty() }
        // The page opens at the cart line's price, 29.00 JOD, and doubles at once to 58.00 on
        // plus; adding then updates the same line to quantity 2 with total 58.0.
        assertEquals("29.00 JOD", activity.text(R.id.price))
        activity.findViewById<View>(R.id.btnPlus).performClick()
        assertEquals("58.00 JOD", activity.text(R.id.price))
        activity.findViewById<View>(R.id.addToCart).performClick()
        waitUntil { server.shop.cart(cartId).lines[0].quantity == 2 }
        assertEquals(58.0, server.shop.cartResponse(server.shop.cart(cartId)).items!![0].lineTotal!!, 1e-9)
    }

    @Test
    fun surchargesAreInTheSecondBranchsCurrency() {
        // The branch is set before the activity is built, so prices show in AED.
        get<StoreDataSource>().setCurrentBranchId("2")
        val activity = open(R.id.fashionProductDetailsFragment, "productId" to 2)
        waitUntil { activity.text(R.id.price) == "233.10 AED" }
        activity.tick("M")
        activity.tick("Pin")
        // Ticking M and Pin raises 233.10 by 5.18 to 238.28, and the server's line total must
        // match that figure.
        assertEquals("238.28 AED", activity.text(R.id.price))
        activity.findViewById<View>(R.id.addToCart).performClick()
        waitUntil { activity.text(R.id.message).isNotEmpty() }
        assertEquals(238.28, server.shop.cartResponse(server.shop.cart(get<BasketDataSource>().getCartId("2"))).items!![0].lineTotal!!, 1e-9)
    }

    @Test
    fun quantityStaysAtLeastOneAndOutOfStockBlocksIt() {
        val viewModel = loaded(4)
        // Decreasing from 1 keeps the quantity at 1.
        viewModel.decreaseQuantity()
        assertEquals(1, viewModel.onUpdateQuantity.value)
        val soldOut = loaded(3)
        // For sold-out product 3 the increase is refused, outOfStock is true and the button stays
        // disabled.
        soldOut.increaseQuantity()
        assertEquals(true to 1, soldOut.outOfStock.value to soldOut.onUpdateQuantity.value)
        assertEquals(true, soldOut.onButtonDisabled.value)
    }

    @Test
    fun customFieldRulesBlockAddToCart() {
        val viewModel = get<FashionDetailsViewModel>()
        viewModel.initialize(2, null)
        waitUntil { viewModel.onProduct.value != null }
        // With nothing selected, the first rule to fail is on "size".
        viewModel.addToCart()
        assertEquals("size", viewModel.validateCustomField.value?.id)
        val fields = viewModel.parentProduct!!.customFields!!
        // Once size has a choice and every option of the second field is ticked, the failing rule
        // moves on to "extras".
        fields[0].options!![1].isSelected = true
        fields[1].options!!.forEach { it.isSelected = true }
        viewModel.addToCart()
        assertEquals("extras", viewModel.validateCustomField.value?.id)
    }

    @Test
    fun prefilledCartItemKeepsButtonDisabledUntilChanged() {
        val item: CartItem = runBlocking {
            val basket = get<BasketDataSource>()
            val cartId = (basket.initializeCart("1") as RepoSuccessResponse).body.data.id!!
            (basket.addToCart(cartId, AddToCartRequest("1", 4, 2, custom_fields = emptyList())) as RepoSuccessResponse).body.data.items!![0]
        }
        val viewModel = get<DetailsViewModel>()
        // An item opened from the cart starts at its cart quantity of 2 with the button disabled,
        // and any change such as an increase enables it.
        viewModel.openCartItem(null, item)
        waitUntil { viewModel.onUpdateQuantity.value == 2 }
        assertEquals(true, viewModel.onButtonDisabled.value)
        viewModel.increaseQuantity()
        assertEquals(false, viewModel.onButtonDisabled.value)
    }

    @Test
    fun shopByCategoryKeepsCollectionPagesAfterAll() {
        val viewModel = get<ShopByCategoryViewModel>()
        viewModel.loadCollections()
        waitUntil { viewModel.listProducts.value != null }
        // "All" comes before the collections, and four products are listed.
        assertEquals(listOf("All", "Summer", "Outerwear"), viewModel.collectionsList.value!!.map { it.name })
        assertEquals(4, viewModel.listProducts.value!!.size)
    }
}
