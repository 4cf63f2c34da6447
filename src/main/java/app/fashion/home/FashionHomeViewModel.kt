/*
 * Drives a fashion home screen by loading store info, routing an order tap either to order history
 * or to the cached last order, and polling the last order every minute. Remote calls go through
 * the data sources handed to BaseViewModel, and its showLoading, hideLoading, handleError and job
 * are reused here. getLastOrder fills _lastOrderResponse, which getUserProfile later replays, so
 * guests see nothing there until one poll has succeeded.
 */
package app.fashion.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.elnevik.storefrontapp.data.ads.AdsBannerDataSource
import com.elnevik.storefrontapp.data.auth.AuthDataSource
import com.elnevik.storefrontapp.data.basket.BasketDataSource
import com.elnevik.storefrontapp.data.common.CommonDataSource
import com.elnevik.storefrontapp.data.remote.RepoErrorResponse
import com.elnevik.storefrontapp.data.remote.RepoSuccessResponse
import com.elnevik.storefrontapp.data.remote.UnauthorizedException
import com.elnevik.storefrontapp.data.store.StoreDataSource
import com.elnevik.storefrontapp.data.store.models.Store
import com.elnevik.storefrontapp.data.trackingorder.EnumOrderState
import com.elnevik.storefrontapp.data.trackingorder.LastOrderResponse
import com.elnevik.storefrontapp.data.trackingorder.TrackingOrderDataSource
import base.BaseViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import events.MutableLiveEvent
import base.AppContextWrapper

class FashionHomeViewModel(
    appContextWrapper: AppContextWrapper,
    private val storeDataSource: StoreDataSource,
    adsBannerDataSource: AdsBannerDataSource,
    authDataSource: AuthDataSource,
    orderTrackingDataSource: TrackingOrderDataSource,
    commonDataSource: CommonDataSource,
    basketDataSource: BasketDataSource
) : BaseViewModel(
    appContextWrapper,
    storeDataSource,
    adsBannerDataSource,
    authDataSource,
    orderTrackingDataSource,
    commonDataSource,
    basketDataSource
) {
    private val _onLastOrder = MutableLiveData<Boolean>()
    val onLastOrder: LiveData<Boolean> get() = _onLastOrder

    private val _storeInfo = MutableLiveData<Store>()
    val storeInfo: LiveData<Store> get() = _storeInfo
    /**
     * Last order kept from polling; stays null until getLastOrder gets a success response.
     */
    private var _lastOrderResponse: LastOrderResponse? = null
    val lastOrderResponse = MutableLiveEvent<LastOrderResponse>()

    private val _goToOrderHistory = MutableLiveEvent<Boolean>()
    val goToOrderHistory: LiveData<Boolean> get() = _goToOrderHistory

    private suspend fun getStoreData(): Store? {
        showLoading(false)
        when (val response = storeDataSource.getStoreInfo(false)) {
            is RepoSuccessResponse -> {
                this.hideLoading()
                return response.body.data
            }

            is RepoErrorResponse -> handleError(response.error, true, null)
            else -> this.hideLoading()
        }
        return null
    }

    fun getStore() {
        viewModelScope.launch {
            // The elvis fallback means observers get an empty Store() instead of null when loading
            // fails.
            _storeInfo.value = getStoreData() ?: Store()
        }
    }

    fun getUserProfile() {
        viewModelScope.launch {
            val response = authDataSource.getUserProfile(
                false,
                storeDataSource.getCurrentBranchId()
            )
            // Non-guest users with a successful profile go to order history; a guest or a failed
            // profile call replays the cached order instead, and emits nothing if none is cached.
            if (response is RepoSuccessResponse && !response.body.data.isGuest) {
                _goToOrderHistory.value = true
            } else {
                _lastOrderResponse?.let { lastOrderResponse.value = it }
            }
        }
    }

    fun getLastOrder() {
        // Storing the coroutine in job lets an unauthorized error cancel it; each polling cycle
        // overwrites job with its new coroutine.
        job = viewModelScope.launch {
            val profileResponse = authDataSource.getUserProfile(
                false,
                storeDataSource.getCurrentBranchId()
            )
            val isGuest = profileResponse is RepoSuccessResponse && profileResponse.body?.data?.isGuest == true
            // Guests have no orders, so polling stops here
            if (isGuest) {
                hideLoading()
                _onLastOrder.value = false
                return@launch
            }
            hideLoading()
            when (val response = orderTrackingDataSource.getLastOrder()) {
                is RepoSuccessResponse -> {
                    val data = response.body.data
                    _lastOrderResponse = data
                    // True only for an active order, e.g. a state other than delivered with
                    // cancelled false or null gives true.
                    _onLastOrder.value =
                        data.state != EnumOrderState.DELIVERED.apiKey() && data.cancelled != true
                }

                is RepoErrorResponse -> {
                    _onLastOrder.value = false
                    if (response.error is UnauthorizedException) {
                        // job is this coroutine, so cancelling it makes the following delay throw
                        // and the polling ends without rescheduling.
                        job?.cancel()
                    }
                }
            }
            // Poll the last order again after a minute
            delay(60000)
            // This launches a new coroutine and returns at once, so each cycle ends after starting
            // the next rather than nesting deeper.
            getLastOrder()
        }
    }
}
