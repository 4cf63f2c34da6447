package checkout.confirm

import androidx.lifecycle.viewModelScope
import com.makane.superchickenjo.R
import com.elnevik.storefrontapp.data.basket.models.CartResponse
import com.elnevik.storefrontapp.data.remote.ValidationException
import com.elnevik.storefrontapp.data.remote.ValidationException.EnumFormValidation
import k8.CheckoutConfirmationUiState
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import base.AppContextWrapper
import base.BaseViewModel
import app.checkout.CreateOrderUseCase
import app.checkout.GetMinimumPurchaseMessageUseCase
import app.checkout.GetShippingRateUseCase
import app.checkout.PlaceOrderUseCase
import app.checkout.GetSavedShippingRateUseCase
import app.checkout.SaveCouponCodeUseCase
import app.checkout.SaveShippingRateUseCase
import app.checkout.CheckCartIssuesUseCase
import app.checkout.GetCartChangesUseCase
import app.checkout.GetExceptionMessageUseCase
import app.checkout.StoreInfoUseCase
import results.Result

/**
 * Drives the checkout confirmation screen: it keeps the order preview in uiState, re-creates the
 * order when the coupon changes, refreshes the shipping rate on every cart change and places the
 * order from save(). Jobs are cancelled and joined so that order creation waits for the shipping
 * rate and order placement waits for the latest order creation.
 */
class CheckoutConfirmationViewModel(
    appContextWrapper: AppContextWrapper,
    private val createOrderUseCase: CreateOrderUseCase,
    private val storeInfoUseCase: StoreInfoUseCase,
    private val placeOrderUseCase: PlaceOrderUseCase,
    private val saveCouponCodeUseCase: SaveCouponCodeUseCase,
    private val getMinimumPurchaseMessageUseCase: GetMinimumPurchaseMessageUseCase,
    private val getShippingRateUseCase: GetShippingRateUseCase,
    private val getSavedShippingRateUseCase: GetSavedShippingRateUseCase,
    private val saveShippingRate: SaveShippingRateUseCase,
    private val checkCartIssuesUseCase: CheckCartIssuesUseCase,
    private val getExceptionMessage: GetExceptionMessageUseCase,
    private val getCartChangesUseCase: GetCartChangesUseCase,
) : BaseViewModel(appContextWrapper) {

    /**
     * One-shot events with no replay: a value emitted while no one is collecting is dropped, so
     * the screen must collect these before it acts.
     */
    private val _completeBehavior = MutableSharedFlow<Boolean>()
    private val _toastMsgBehavior = MutableSharedFlow<String>()
    val completeBehavior: SharedFlow<Boolean> = _completeBehavior

    val toastMsgBehavior: SharedFlow<String> = _toastMsgBehavior
    /**
     * Kept so placeOrder() can join the latest order creation and so a new createOrder() call
     * cancels the previous one.
     */
    private var createOrderJob: Job? = null

    private val _uiState =
        MutableStateFlow(CheckoutConfirmationUiState())

    val uiState: StateFlow<CheckoutConfirmationUiState> = _uiState.asStateFlow()
    /**
     * Emitted first on every failure passed to handleFailure, before its cause is sorted.
     */
    private val _validationStateBehavior = MutableSharedFlow<Unit>()
    val validationStateBehavior: SharedFlow<Unit> = _validationStateBehavior

    private var shippingRateJob: Job? = null
    private var couponCodeJob: Job? = null
    private var saveJob: Job? = null
    /**
     * Updated on each cart change emission; nothing shown in this class reads it.
     */
    private var cartResponse: CartResponse? = null

    init {
        viewModelScope.launch {
            // A page is kept only when both flags are exactly true, so a null flag drops it. A
            // null store info or page list leaves staticPages null.
            val checkoutPages = storeInfoUseCase()?.staticPages?.filter {
                it.showInCheckout == true && it.companyLink == true
            }


            _uiState.update {
                it.copy(
                    staticPages = checkoutPages
                )
            }

        }
        // Runs at once, without waiting for the static pages or the first cart emission.
        createOrder()
        viewModelScope.launch {
            getCartChangesUseCase()
                .collect {
                    cartResponse = it
                    // Each cart emission cancels any shipping refresh still running and starts a
                    // new one.
                    refreshShippingRate()
                }
        }
    }

    fun onCouponCode(couponCode: String?) {
        // A pending change is cancelled first, so returning to the applied value within the delay
        // keeps that value.
        couponCodeJob?.cancel()
        // Compared with the applied value, not the pending one. If "A" is applied and the user
        // types "B" and then "A" within a second, the job for "B" is cancelled and nothing is
        // sent.
        if (_uiState.value.couponCode == couponCode) return
        couponCodeJob = viewModelScope.launch {
            // Debounce: only a value that stays unchanged for 1000 ms is applied, saved and sent
            // with a new order creation.
            delay(1000L)
            _uiState.update { it.copy(couponCode = couponCode) }
            saveCouponCodeUseCase(couponCode)
            createOrder()
        }
    }

    /**
     * Returns as soon as the job is launched, so callers do not wait for the rate. createOrder()
     * waits instead by joining shippingRateJob.
     */
    private suspend fun refreshShippingRate() {
        shippingRateJob?.cancel()
        shippingRateJob = viewModelScope.launch {
            when (val result = getShippingRateUseCase.execute()) {
                is Result.Success -> {
                    val shippingRateUi = result.data
                    // Saves the rate only when the check is strictly false; a null local part or a
                    // true check leaves the saved rate as it is.
                    if (shippingRateUi.local?.containsSelectedShippingRate == false)
                        saveShippingRate.execute(shippingRateUi.local?.selectedShippingRate)
                }
                is Result.Failure -> {
                    getExceptionMessage.execute(result.throwable)?.let { msg ->
                        _toastMsgBehavior.emit(
                            msg
                        )
                    }
                }
            }
        }
    }


    private suspend fun placeOrder() {
        // Waits for any pending order creation, so the order placed matches the preview last
        // built. Cancelling that job during the wait still lets this continue.
        createOrderJob?.join()
        when (val result = placeOrderUseCase()) {
            is Result.Success -> {
                _uiState.update {
                    it.copy(isLoading = false)
                }
                // result.data is passed to the screen as the completion signal.
                _completeBehavior.emit(result.data)
            }
            is Result.Failure -> handleFailure(result.throwable)
        }
    }

    suspend fun handleFailure(throwable: Throwable) {
        _validationStateBehavior.emit(Unit)
        // The cases are checked in a fixed order: minimum amount, then coupon, then cart issue,
        // then any other validation. A response that carries both MINIMUM_AMOUNT and COUPON_CODE
        // shows only the minimum amount error.
        if (throwable is ValidationException) {
            if (throwable.validation.containsKey(EnumFormValidation.MINIMUM_AMOUNT)) {
                // The message from the use case wins. The server's validation text is used only
                // when the use case returns null.
                val minimumPurchaseMsg =
                    getMinimumPurchaseMessageUseCase.invoke() ?: throwable.validation[EnumFormValidation.MINIMUM_AMOUNT]

                _uiState.update {
                    it.copy(
                        orderErrorMsg = minimumPurchaseMsg,
                        errorOrderItemList = arrayListOf(),
                        isLoading = false,
                    )
                }
            } else if (throwable.validation.containsKey(EnumFormValidation.COUPON_CODE)) {
                _uiState.update {
                    it.copy(
                        couponCodeErrorMsg = throwable.validation[EnumFormValidation.COUPON_CODE],
                        isLoading = false,
                    )
                }
            } else if (throwable.validation.containsKey(EnumFormValidation.CART_ISSUE)) {
                _uiState.update {
                    it.copy(
                        hasCartIssues = true,
                        isLoading = false,
                    )
                }
            } else {
                _uiState.update { it.copy(isLoading = false) }
                // Unmapped validation errors show their own message; with no message, no toast is
                // shown.
                throwable.localizedMessage?.let { _toastMsgBehavior.emit(it) }
            }
        } else {
            _uiState.update { it.copy(isLoading = false) }
            getExceptionMessage.execute(throwable)?.let { _toastMsgBehavior.emit(it) }
        }
    }

    fun save() {
        // A second tap cancels the first save before it places the order. Once placeOrder is
        // running, cancelling also cancels its wait on order creation.
        saveJob?.cancel()
        saveJob = viewModelScope.launch {
            _uiState.update {
                it.copy(isLoading = true)
            }

            when (val result = checkCartIssuesUseCase()) {
                is Result.Success -> {
                    val cartErrorResponse = result.data
                    // A null result means no cart issues were found; any response object is shown
                    // to the user and stops the order being placed.
                    if (cartErrorResponse == null) {
                        placeOrder()
                    } else {
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                cartErrorResponse = cartErrorResponse
                            )
                        }
                    }
                }
                is Result.Failure -> {
                    handleFailure(result.throwable)

                }
            }
        }


    }

     /**
      * Sets the item list to null, which is separate from the empty list that a minimum amount
      * error leaves.
      */
     fun resetUiState() {
         _uiState.update {
            it.copy(
                errorOrderItemList = null
            )
        }
    }


    fun createOrder() {
        // Only the newest order creation survives, such as when two coupon changes land close
        // together.
        createOrderJob?.cancel()
        createOrderJob = viewModelScope.launch {
            // Waits for the running shipping refresh, so the order is built after any changed rate
            // has been saved.
            shippingRateJob?.join()

            // Old coupon and order errors are cleared before the request, so a stale error never
            // sits beside a new result.
            _uiState.update {
                it.copy(
                    couponCodeErrorMsg = null,
                    orderErrorMsg = null,
                    isLoading = true,
                )
            }
            when (val result = createOrderUseCase()) {
                is Result.Success -> {
                    val response = result.data
                    _uiState.update { currentState ->
                        // coupon code not valid, show an error for it
                        val currentCouponCode = _uiState.value.couponCode
                        // An invalid coupon is flagged only when a non-blank code was entered. A
                        // null or blank code with validCouponCode false takes the else branch and
                        // shows no error.
                        if (currentCouponCode.isNullOrBlank().not() && response.validCouponCode == false) {
                            currentState.copy(
                                couponCodeErrorMsg = getContext().getString(R.string.invalid_coupon),
                                cart = response,
                                orderErrorMsg = null,
                                isLoading = false,
                            )
                        } else {
                            currentState.copy(
                                cart = response,
                                couponCodeErrorMsg = null,
                                orderErrorMsg = null,
                                isLoading = false,
                            )
                        }
                    }

                }
                is Result.Failure -> handleFailure(result.throwable)
            }

        }
    }

}
