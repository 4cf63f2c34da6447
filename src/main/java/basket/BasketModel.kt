package basket

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.elnevik.storefrontapp.data.basket.BasketDataSource
import com.elnevik.storefrontapp.data.basket.models.CartItem
import com.elnevik.storefrontapp.data.basket.models.CartResponse
import com.elnevik.storefrontapp.data.remote.GenericResponse
import com.elnevik.storefrontapp.data.remote.RepoErrorResponse
import com.elnevik.storefrontapp.data.remote.RepoResponse
import com.elnevik.storefrontapp.data.remote.RepoSuccessResponse
import com.elnevik.storefrontapp.data.store.StoreDataSource
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * The current branch's cart as the server last computed it: one instance that every basket and
 * cart screen reads and changes.
 */
class BasketModel(
    private val basketDataSource: BasketDataSource,
    private val storeDataSource: StoreDataSource
) {
    private val _cart = MutableLiveData<CartResponse>()
    val cart: LiveData<CartResponse> = _cart

    private val _changes = MutableSharedFlow<CartResponse>(replay = 1)

    /** The cart each time it changes, for code that collects rather than observes. */
    val changes: SharedFlow<CartResponse> = _changes

    /** How many requests have been sent, so that only the latest one's answer is shown. */
    private var requests = 0

    fun getCartItems(): List<CartItem> = _cart.value?.items.orEmpty()

    /** Loads the cart; a branch without one has an empty basket. Returns the error, if any. */
    suspend fun load(): Throwable? = update { basketDataSource.getCart(it) }

    suspend fun changeQuantity(key: String, delta: Int): Throwable? = update { basketDataSource.changeQuantity(it, key, delta) }

    suspend fun remove(key: String): Throwable? = update { basketDataSource.removeItem(it, key) }

    private suspend fun update(call: suspend (cartId: String) -> RepoResponse<GenericResponse<CartResponse>>): Throwable? {
        val request = ++requests
        val cartId = basketDataSource.getCartId(storeDataSource.getCurrentBranchId())
        if (cartId == null) {
            _cart.value = CartResponse(items = emptyList(), itemsCount = 0, total = 0.0)
            return null
        }
        return when (val response = call(cartId)) {
            is RepoSuccessResponse -> {
                // A later request was sent meanwhile: this answer may hold an older cart.
                if (request != requests) return null
                _cart.value = response.body.data
                _changes.emit(response.body.data)
                null
            }
            is RepoErrorResponse -> response.error
        }
    }
}
