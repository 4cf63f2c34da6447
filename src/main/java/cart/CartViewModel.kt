/*
 * Exposes the shared cart's items and changes quantities through BasketModel, launching one
 * coroutine per change with the loader shown meanwhile. On success the caller's done step runs;
 * for removeItem, that step reports an item that has just gone.
 */
package cart

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import base.AppContextWrapper
import base.BaseViewModel
import basket.BasketModel
import com.elnevik.storefrontapp.data.basket.models.CartItem
import events.MutableLiveEvent
import kotlinx.coroutines.launch

/** The shared cart's items, with quantity changes. */
class CartViewModel(
    appContextWrapper: AppContextWrapper,
    private val basketModel: BasketModel
) : BaseViewModel(appContextWrapper) {

    /**
     * A new mutable copy is made for each cart value.
     */
    val cartItemsLiveData: LiveData<MutableList<CartItem>> =
        Transformations.map(basketModel.cart) { it.items.orEmpty().toMutableList() }

    private val _eventLiveData = MutableLiveEvent<CartItem>()

    /** An item that has just left the cart. */
    val eventLiveData: LiveData<CartItem> = _eventLiveData

    /** One less of [item]; the last one leaves the cart. */
    fun removeItem(item: CartItem) {
        // The check uses the quantity the item had before the change: at 1, minus one takes it out
        // of the cart.
        update(item.key, -1) { if (item.quantity == 1) _eventLiveData.value = item }
    }

    fun updateQuantity(delta: Int, key: String) = update(key, delta) {}

    private fun update(key: String, delta: Int, done: () -> Unit) {
        viewModelScope.launch {
            showLoading()
            basketModel.changeQuantity(key, delta)?.let { showError(it, true) } ?: run {
                hideLoading()
                done()
            }
        }
    }
}
