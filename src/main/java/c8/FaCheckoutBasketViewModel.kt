package c8

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import base.AppContextWrapper
import base.BaseViewModel
import basket.BasketModel
import com.elnevik.storefrontapp.data.basket.models.CartItem
import events.MutableLiveEvent
import kotlinx.coroutines.launch

/** The shared cart's items, with quantity changes and removal, for the fashion cart lists. */
class FaCheckoutBasketViewModel(
    appContextWrapper: AppContextWrapper,
    private val basketModel: BasketModel
) : BaseViewModel(appContextWrapper) {

    private val cleared = MutableLiveEvent<Unit>()

    fun cartItems(): LiveData<List<CartItem>> = Transformations.map(basketModel.cart) { it.items.orEmpty() }

    /** Fires when the last item leaves the cart. */
    fun clearEvent(): LiveData<Unit> = cleared

    fun showEmptyCart(): LiveData<Boolean> = Transformations.map(basketModel.cart) { it.items.isNullOrEmpty() }

    fun changeQuantity(delta: Int, key: String) = update { basketModel.changeQuantity(key, delta) }

    /** One less of [item]; the last one leaves the cart. */
    fun decreaseQuantity(item: CartItem) = update { basketModel.changeQuantity(item.key, -1) }

    /** Removes [item], a line of product [parentPk]. */
    fun removeCartItem(parentPk: Int, item: CartItem) = update { basketModel.remove(item.key) }

    private fun update(change: suspend () -> Throwable?) {
        viewModelScope.launch {
            showLoading()
            val error = change()
            if (error != null) showError(error, true)
            else {
                hideLoading()
                if (basketModel.getCartItems().isEmpty()) cleared.value = Unit
            }
        }
    }
}
