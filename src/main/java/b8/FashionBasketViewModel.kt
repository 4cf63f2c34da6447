/*
 * Shows the shared basket model's cart total as a price and starts checkout from it. The screen
 * observes loading and the two dialog events. Checkout shows a blocking dialog while its
 * destination is worked out, then hides it and navigates.
 */
package b8

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import app.extension.asPrice
import base.AppContextWrapper
import base.BaseViewModel
import basket.BasketModel
import basket.checkoutDirections
import com.elnevik.storefrontapp.data.auth.AuthDataSource
import com.elnevik.storefrontapp.data.store.StoreDataSource
import events.MutableLiveEvent
import kotlinx.coroutines.launch

/** The fashion basket: the shared cart's total, and the way to checkout. */
class FashionBasketViewModel(
    appContextWrapper: AppContextWrapper,
    private val basketModel: BasketModel,
    private val authSource: AuthDataSource,
    private val storeDataSource: StoreDataSource
) : BaseViewModel(appContextWrapper, storeDataSource) {

    private val showDialog = MutableLiveEvent<Unit>()
    private val hideDialog = MutableLiveEvent<Unit>()

    fun loading(): LiveData<Boolean> = loading

    /**
     * Recomputed on each cart change; for example, a total of 12.5 in USD shows "12.50 USD", and a
     * null total shows as 0.00.
     */
    fun totalPrice(): LiveData<String> = Transformations.map(basketModel.cart) { it.total.asPrice(it.currency) }

    fun showDialogEvent(): LiveData<Unit> = showDialog

    fun hideDialogEvent(): LiveData<Unit> = hideDialog

    fun loadBasket() {
        viewModelScope.launch {
            showLoading()
            // load() hands back an error or null, so only a failure reaches showError, which also
            // shows the empty state.
            basketModel.load()?.let { showError(it, false) } ?: hideLoading()
        }
    }

    /** Blocks the screen while it finds out where checkout starts for this shopper, then goes there. */
    fun onCheckoutClick() {
        // An empty cart has no checkout, so the tap is ignored.
        if (basketModel.getCartItems().isEmpty()) return
        viewModelScope.launch {
            showDialog.value = Unit
            val directions = checkoutDirections(authSource, storeDataSource)
            // Hidden before navigate, so the dialog does not stay over the next screen.
            hideDialog.value = Unit
            navigate(directions)
        }
    }
}
