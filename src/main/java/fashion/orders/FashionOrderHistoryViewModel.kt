/*
 * Loads the order history in pages of 10 and publishes each page as a live event. It also tracks
 * the current cart's item count so that a reorder can ask first. A cursor marker returned by the
 * server drives paging: a null marker before the first call fetches page one, and a null marker
 * afterwards ends load-more. Reorder finds or creates the cart, sends the request, stores the
 * cart's new count and posts a plural message.
 */
package fashion.orders

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import base.AppContextWrapper
import com.elnevik.storefrontapp.data.basket.BasketDataSource
import com.elnevik.storefrontapp.data.ordershistory.OrdersHistoryDataSource
import com.elnevik.storefrontapp.data.ordershistory.models.OrderHistoryItem
import com.elnevik.storefrontapp.data.ordershistory.models.ReorderRequest
import com.makane.superchickenjo.R
import com.elnevik.storefrontapp.data.product.models.Collections
import com.elnevik.storefrontapp.data.remote.RepoErrorResponse
import com.elnevik.storefrontapp.data.remote.RepoSuccessResponse
import com.elnevik.storefrontapp.data.store.StoreDataSource
import base.BaseViewModel
import events.MutableLiveEvent
import kotlinx.coroutines.launch

open class FashionOrderHistoryViewModel(
    private val ctx: AppContextWrapper,
    private val repository: OrdersHistoryDataSource,
    private val basketDataSource: BasketDataSource,
    private val storeDataSource: StoreDataSource
) :
    BaseViewModel(ctx, repository, basketDataSource, storeDataSource) {

    private val _listFashionOrdersHistoryItems: MutableLiveEvent<List<OrderHistoryItem>> = MutableLiveEvent()

    /**
     * Exposed with the mutable type, and each successful fetch replaces the value with just that
     * page rather than appending, so observers must do any accumulating.
     */
    internal val listFashionOrdersHistoryItems: MutableLiveData<List<OrderHistoryItem>> =
        _listFashionOrdersHistoryItems

    private val _orderStatusList = MutableLiveData<List<Collections>>()
    internal val orderStatusList: LiveData<List<Collections>> = _orderStatusList

    // marker for pagination in ordersHistory list
    private var marker: Int? = null

    init {
        fetchOrderHistory(false);
    }

    fun fetchOrderHistory(isLoadMore: Boolean) {
        // A first load is skipped once a non-empty list is held, and a load-more is skipped once
        // the marker is null, meaning the server has no further page.
        if (!isLoadMore) {
            if (_listFashionOrdersHistoryItems.value!= null && _listFashionOrdersHistoryItems.value!!.isNotEmpty())
                return
        }
        else if (isLoadMore && marker == null) return
        viewModelScope.launch {
            showLoading()
            when (val result = repository.getOrderHistoryWithFilter(10, marker)) {
                is RepoSuccessResponse -> {
                    hideLoading()
                    // Stored before the null-data check, so a response with no data still advances
                    // or ends paging.
                    marker = result.body.data.marker
                    result.body.data.data?.let { orderHistoryItems ->
                        _listFashionOrdersHistoryItems.value = orderHistoryItems
                        // Only an empty first page sets the empty state; an empty load-more page
                        // leaves it false.
                        emptyState.value = (!isLoadMore && orderHistoryItems.isEmpty())
                        _listFashionOrdersHistoryItems.value?.let {
                            if (it.isEmpty() && !isLoadMore) showEmptyState()
                        }
                    }
                }
                is RepoErrorResponse -> handleError(result.error, isLoadMore)
                else -> hideLoading()
            }
        }
    }

    /**
     * Filled by the init coroutine below and updated after each reorder; it reads 0 until that
     * coroutine finishes.
     */
    private var basketItemsCount = 0

    private val _messageEvent = MutableLiveEvent<String>()

    /** A message for the shopper, such as what a reorder did. */
    val messageEvent: LiveData<String> = _messageEvent

    init {
        viewModelScope.launch { basketItemsCount = cartItemsCount() }
    }

    /** The items in the current branch's cart; 0 when it has none. */
    private suspend fun cartItemsCount(): Int {
        // No cart id for the branch, or a failed cart fetch, both count as 0 items.
        val cartId = basketDataSource.getCartId(storeDataSource.getCurrentBranchId()) ?: return 0
        return (basketDataSource.getCart(cartId) as? RepoSuccessResponse)?.body?.data?.itemsCount ?: 0
    }

    /** Whether the basket already holds items, so that the shopper says whether to keep them. */
    fun shouldConfirmReorder(): Boolean = basketItemsCount > 0

    /** Puts [item]'s products into the cart, after emptying it unless [keepBasket]. */
    fun reorder(item: OrderHistoryItem, keepBasket: Boolean) {
        viewModelScope.launch {
            showLoading()
            val branch = storeDataSource.getCurrentBranchId()
            // Falls back to creating a cart for the branch; if that also fails, the request is
            // sent with a null cart id.
            val cartId = basketDataSource.getCartId(branch)
                ?: (basketDataSource.initializeCart(branch) as? RepoSuccessResponse)?.body?.data?.id
            when (val result = repository.reorder(ReorderRequest(item.id, cartId, keepBasket))) {
                is RepoSuccessResponse -> {
                    hideLoading()
                    // With itemsCount 3 this sets the count to 3, so shouldConfirmReorder turns
                    // true, and formats R.plurals.reordered with quantity 3 as both selector and
                    // argument.
                    basketItemsCount = result.body.data.itemsCount ?: 0
                    _messageEvent.value = getContext().resources.getQuantityString(R.plurals.reordered, basketItemsCount, basketItemsCount)
                }
                is RepoErrorResponse -> handleError(result.error, true)
            }
        }
    }
}
