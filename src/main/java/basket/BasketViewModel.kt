/*
 * Presents the shared BasketModel's cart on the basket screen. The price, item and empty LiveData
 * are all mapped from basketModel.cart, so they update whenever any screen changes the cart.
 * loadBasket asks the model to reload and shows a loader until it finishes. navigateToCheckout
 * works out the next destination through checkoutDirections, then both records it and follows it.
 */
package basket

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavDirections
import app.extension.asPrice
import base.AppContextWrapper
import base.BaseViewModel
import com.elnevik.storefrontapp.data.auth.AuthDataSource
import com.elnevik.storefrontapp.data.basket.models.CartItem
import com.elnevik.storefrontapp.data.store.StoreDataSource
import kotlinx.coroutines.launch

/** The basket: the shared cart's items and total, and the way to checkout. */
class BasketViewModel(
    appContextWrapper: AppContextWrapper,
    private val basketModel: BasketModel,
    private val authSource: AuthDataSource,
    private val storeDataSource: StoreDataSource
) : BaseViewModel(appContextWrapper, storeDataSource) {

    val loadingLiveData: LiveData<Boolean> = loading
    val totalPriceLiveData: LiveData<String> = Transformations.map(basketModel.cart) { it.total.asPrice(it.currency) }
    val basketItemsLiveData: LiveData<List<CartItem>> = Transformations.map(basketModel.cart) { it.items.orEmpty() }
    /**
     * Null items count as empty, matching the empty list that basketItemsLiveData shows for them.
     */
    val emptyLiveData: LiveData<Boolean> = Transformations.map(basketModel.cart) { it.items.isNullOrEmpty() }
    val errorLiveData: LiveData<String> = Transformations.map(messages) { it.text }

    private val _navigationLiveData = MutableLiveData<NavDirections>()

    /** Where checkout last led. */
    val navigationLiveData: LiveData<NavDirections> = _navigationLiveData

    fun loadBasket() {
        viewModelScope.launch {
            showLoading()
            // load returns null on success, so the elvis chain hides the loader only when there is
            // no error; otherwise the error is shown.
            basketModel.load()?.let { showError(it, false) } ?: hideLoading()
        }
    }

    fun navigateToCheckout() {
        // With an empty cart the checkout button does nothing and no profile request is made.
        if (basketModel.getCartItems().isEmpty()) return
        viewModelScope.launch {
            val directions = checkoutDirections(authSource, storeDataSource)
            _navigationLiveData.value = directions
            navigate(directions)
        }
    }
}
