/*
 * Feeds a home screen with two collection lists and a repeating check on the user's latest order.
 * Both collection fetches skip the network when data is already held, unless a refresh is
 * requested, and publish the repository body through LiveData. fetchLastOrder loops, checking the
 * profile, then the last order, then waiting a minute. Each round caches the order, which
 * getUserProfile later emits or replaces with an order-history navigation event.
 */
package na

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.elnevik.storefrontapp.data.ads.AdsBannerDataSource
import com.elnevik.storefrontapp.data.auth.AuthDataSource
import com.elnevik.storefrontapp.data.basket.BasketDataSource
import com.elnevik.storefrontapp.data.common.CommonDataSource
import com.elnevik.storefrontapp.data.product.ProductDataSource
import com.elnevik.storefrontapp.data.product.models.Collections
import com.elnevik.storefrontapp.data.remote.GenericResponse
import com.elnevik.storefrontapp.data.remote.RepoErrorResponse
import com.elnevik.storefrontapp.data.remote.RepoSuccessResponse
import com.elnevik.storefrontapp.data.remote.UnauthorizedException
import com.elnevik.storefrontapp.data.store.StoreDataSource
import com.elnevik.storefrontapp.data.trackingorder.EnumOrderState
import com.elnevik.storefrontapp.data.trackingorder.LastOrderResponse
import com.elnevik.storefrontapp.data.trackingorder.TrackingOrderDataSource
import base.BaseViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import events.MutableLiveEvent
import base.AppContextWrapper

class StandardHomeViewModel constructor(
    ctx: AppContextWrapper,
    adsBannerDataSource: AdsBannerDataSource,
    basketDataSource: BasketDataSource,
    orderTrackingDataSource: TrackingOrderDataSource,
    commonDataSource: CommonDataSource,
    private val productDataSource: ProductDataSource,
    authDataSource: AuthDataSource,
    private val storeDataSource: StoreDataSource,
) :
    BaseViewModel(
        ctx,
        storeDataSource,
        adsBannerDataSource,
        authDataSource,
        orderTrackingDataSource,
        commonDataSource,
        basketDataSource
    ) {
    /**
     * Cached by each successful fetchLastOrder round so getUserProfile can re-emit it; stays null
     * until a round succeeds.
     */
    private var _lastOrderResponse: LastOrderResponse? = null

    private val _collectionsList = MutableLiveData<GenericResponse<List<Collections>>>()
    val collectionsList: LiveData<GenericResponse<List<Collections>>> = _collectionsList

    private val _goToOrderHistory = MutableLiveEvent<Boolean>()
    val goToOrderHistory: LiveData<Boolean> = _goToOrderHistory

    fun fetchCollectionsList(isRefresh: Boolean) {
        // Only a non-empty cached list blocks the call: a null value or an empty data list both
        // count as empty, so a fresh screen always fetches.
        if (!_collectionsList.value?.data.isNullOrEmpty() && !isRefresh) return
        viewModelScope.launch {
            showLoading()
            // On error, hideLoading is not called here and the previous list value is kept.
            when (val response = productDataSource.getListExtendedCollections(forceRemote = false)) {
                is RepoSuccessResponse -> {
                    hideLoading()
                    _collectionsList.value = response.body
                }
                is RepoErrorResponse -> showError(response.error, false)
            }
        }
    }

    /**
     * One-shot event, filled only from the cached order in getUserProfile.
     */
    val lastOrderResponse = MutableLiveEvent<LastOrderResponse>()

    private val _onLastOrder = MutableLiveData<Boolean>()
    val onLastOrder: LiveData<Boolean> = _onLastOrder

    private val _featuredCollectionsList = MutableLiveData<GenericResponse<List<Collections>>>()
    val featuredCollectionsList: LiveData<GenericResponse<List<Collections>>> =
        _featuredCollectionsList

    fun fetchFeaturedCollectionsList(isRefresh: Boolean) {
        // Same guard as fetchCollectionsList, applied to the featured list.
        if (!_featuredCollectionsList.value?.data.isNullOrEmpty() && !isRefresh) return
        viewModelScope.launch {
            showLoading()
            when (val response =
                productDataSource.getListOfProducts("featured_collections")) {
                is RepoSuccessResponse -> {
                    hideLoading()
                    _featuredCollectionsList.value = response.body
                }
                is RepoErrorResponse -> showError(response.error, false)
            }

        }
    }


    fun fetchLastOrder() {
        // Every round overwrites job with its own coroutine, so cancelling job only stops the
        // round currently running.
        job = viewModelScope.launch {
            // Guest only when the profile call succeeds and isGuest is exactly true; a failed or
            // null profile counts as non-guest, and polling goes on.
            val isGuestOrder =
                (authDataSource.getUserProfile(
                    withLoading = false,
                    storeDataSource.getCurrentBranchId()
                ) as? RepoSuccessResponse)?.body?.data?.isGuest == true
            // Guests get false and the round returns before the delay, so no further poll is
            // scheduled.
            if (isGuestOrder) {
                hideLoading()
                _onLastOrder.value = false
                return@launch
            }
            hideLoading()
            when (val orderResponse = orderTrackingDataSource.getLastOrder()) {
                is RepoSuccessResponse -> orderResponse.body.data.apply {

                    _lastOrderResponse = this
                    // True only while the order is neither delivered nor cancelled; a null
                    // cancelled counts as not cancelled, so a pending order with null cancelled
                    // gives true.
                    _onLastOrder.value =
                        state != EnumOrderState.DELIVERED.apiKey() && cancelled != true
                }
                is RepoErrorResponse -> {
                    // Any error hides the order banner; only an unauthorized error also stops
                    // polling.
                    _onLastOrder.value = false
                    if (orderResponse.error is UnauthorizedException) {
                        // Cancels the job stored in job, which is this polling round,
                        // so the delay below throws and no further poll is scheduled.
                        job?.cancel()
                    }
                }
            }
            // Poll the last order again after a minute
            delay(60000L)
            // Each round starts a new coroutine and stores it in job, so polling
            // repeats every 60 seconds until a round is cancelled or ends on the guest branch.
            fetchLastOrder()
        }
    }

    internal fun getUserProfile() {
        viewModelScope.launch {
            val response =
                authDataSource.getUserProfile(
                    withLoading = false,
                    storeDataSource.getCurrentBranchId()
                )
            // A successful non-guest profile sends navigation to order history; a guest or a
            // failed call falls back to the cached last order, and emits nothing if none is cached
            // yet.
            if (response is RepoSuccessResponse && !response.body.data.isGuest)
                _goToOrderHistory.value = true
            else
                _lastOrderResponse?.let { lastOrderResponse.value = it }
        }
    }
}
