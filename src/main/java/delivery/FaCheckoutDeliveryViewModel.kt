package delivery

import androidx.lifecycle.viewModelScope
import com.elnevik.storefrontapp.data.checkout.models.AppAddress
import com.elnevik.storefrontapp.data.checkout.models.ShippingRateResponse
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import checkoutstate.CheckoutDeliveryState
import base.AppContextWrapper
import base.BaseViewModel
import checkoutusecases.ClearCacheUseCase
import checkoutusecases.DeliveryMethodsUseCase
import checkoutusecases.GetShippingRateUseCase
import checkoutsteps.DisableNextBtnUseCase
import checkoutsteps.GetSavedAppAddressUseCase
import checkoutsteps.GetSavedDeliveryMethodUseCase
import checkoutsteps.GetSavedShippingRateUseCase
import checkoutsteps.SaveDeliveryMethodUseCase
import checkoutsteps.SaveShippingRateUseCase
import checkoutsteps.SetNextStepUseCase
import validation.ValidateDeliveryStepUseCase
import common.GetExceptionMessageUseCase
import common.ProfileUseCase
import results.Result

class FaCheckoutDeliveryViewModel(
    appContextWrapper: AppContextWrapper,
    profileUseCase: ProfileUseCase,
    private val deliveryMethodsUseCase: DeliveryMethodsUseCase,
    private val getSavedAppAddressUseCase: GetSavedAppAddressUseCase,
    private val getSavedShippingRateUseCase: GetSavedShippingRateUseCase,
    private val getSavedDeliveryMethodUseCase: GetSavedDeliveryMethodUseCase,
    private val getShippingRateUseCase: GetShippingRateUseCase,
    private val saveShippingRate: SaveShippingRateUseCase,
    private val clearCacheUseCase: ClearCacheUseCase,
    private val validateDeliveryStepUseCase: ValidateDeliveryStepUseCase,
    private val setNextStepUseCase: SetNextStepUseCase,
    private val saveDeliveryMethodUseCase: SaveDeliveryMethodUseCase,
    private val getExceptionMessage: GetExceptionMessageUseCase,
    private val disabledNextBtnUseCase: DisableNextBtnUseCase,
) : BaseViewModel(appContextWrapper) {

    private val _uiState = MutableStateFlow(CheckoutDeliveryState())
    val uiState = _uiState.asStateFlow()

    /**
     * No replay or buffer: an emission with no active collector is lost, and emit suspends until
     * current collectors take it.
     */
    private val _triggerValidationStateBehavior = MutableSharedFlow<Unit>()
    val triggerValidationStateBehavior: SharedFlow<Unit> = _triggerValidationStateBehavior

    var deliveryJob: Job? = null
        private set

    init {
        viewModelScope.launch {
            // A missing profile counts as a guest.
            val profile = profileUseCase.execute()
            _uiState.update {
                it.copy(
                    isGuest = profile?.isGuest ?: true
                )
            }
        }

        deliveryJob?.cancel()
        // The handle lets the watcher be cancelled; only this class can replace it.
        deliveryJob = viewModelScope.launch {
            watchDeliveryState()
        }

        viewModelScope.launch {
            collectTriggerValidation()
        }

        viewModelScope.launch {
            collectShippingRates()
        }
    }

    private suspend fun fetchShippingRate(appAddress: AppAddress?) {
        // Resets before any check, so an unusable address never leaves an old rate saved or shown.
        saveShippingRate.execute(null)
        _uiState.update {
            it.copy(
                shippingRate = null,
                deliveryMethods = ArrayList()
            )
        }
        // Both the state's selected address and the argument must be non-null.
        if (_uiState.value.selectedAddress == null || appAddress == null) return

        // Loading is set only past the guard, so an early return never leaves it stuck true.
        _uiState.update { it.copy(isLoading = true) }
        when (val result = getShippingRateUseCase.execute()) {
            is Result.Success -> {
                // A saved rate wins; otherwise exactly one result is selected automatically, and
                // zero or several leave the rate null for the user to choose.
                var savedetailedShippingRate: ShippingRateResponse? =
                    getSavedShippingRateUseCase.execute().replayCache.firstOrNull()
                if (savedetailedShippingRate == null) {
                    // A single available rate is picked automatically
                    savedetailedShippingRate =
                        if (result.data.size == 1) result.data.firstOrNull() else null
                }
                _uiState.update {
                    it.copy(
                        shippingRate = savedetailedShippingRate,
                        deliveryMethods = result.data,
                        errorMessage = null,
                        isLoading = false
                    )
                }
                // Saves what the state now holds, null included, so the stored rate matches the
                // screen.
                saveShippingRate.execute(_uiState.value.shippingRate)
            }
            is Result.Failure -> {
                // Methods and rate stay cleared from the reset above.
                _uiState.update {
                    it.copy(
                        errorMessage = getExceptionMessage.execute(result.exception),
                        isLoading = false
                    )
                }
                // Fires the validation trigger after the error message is already in state.
                _triggerValidationStateBehavior.emit(Unit)
            }
        }
    }
}
