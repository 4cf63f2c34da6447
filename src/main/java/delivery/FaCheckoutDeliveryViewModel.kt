/*
 * Runs the delivery step of checkout by keeping one CheckoutDeliveryState flow for the screen,
 * filled by long-running collectors started in init. Each saved address becomes the selection and
 * starts a shipping-rate fetch while the next button is disabled, and each saved delivery method
 * becomes the selected method. Next clicks pass through a small buffer to one validator, which
 * either moves checkout to payment or sets the first error and signals the validation trigger.
 */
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
import app.checkout.ClearCacheUseCase
import app.checkout.DeliveryMethodsUseCase
import app.checkout.GetShippingRateUseCase
import app.checkout.DisableNextBtnUseCase
import app.checkout.GetSavedAppAddressUseCase
import app.checkout.GetSavedDeliveryMethodUseCase
import app.checkout.GetSavedShippingRateUseCase
import app.checkout.SaveDeliveryMethodUseCase
import app.checkout.SaveShippingRateUseCase
import app.checkout.SetNextStepUseCase
import app.checkout.ValidateDeliveryStepUseCase
import app.checkout.GetExceptionMessageUseCase
import app.checkout.ProfileUseCase
import checkout.CheckoutStep
import com.elnevik.storefrontapp.data.checkout.models.DeliveryMethodInterface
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
     * No replay and no buffer: emit suspends until current collectors take the signal, and a
     * signal sent while nobody collects is lost.
     */
    private val _triggerValidationStateBehavior = MutableSharedFlow<Unit>()
    val triggerValidationStateBehavior: SharedFlow<Unit> = _triggerValidationStateBehavior

    /**
     * One buffer slot lets tryEmit from the UI succeed without suspending; while the validator is
     * busy and a click is already buffered, further clicks are dropped.
     */
    private val nextClicks = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /**
     * Runs watchDeliveryState, which stays active while the saved delivery method flow keeps
     * collecting.
     */
    var deliveryJob: Job? = null
        private set

    init {
        viewModelScope.launch {
            val profile = profileUseCase.execute()
            // A missing profile counts as a guest.
            _uiState.update {
                it.copy(
                    isGuest = profile?.isGuest ?: true
                )
            }
        }

        deliveryJob?.cancel()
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

    /**
     * Clears the saved and displayed rate and the rate list first, so an address change never
     * leaves the old address's rates visible, even when the fetch is skipped or fails.
     */
    private suspend fun fetchShippingRate(appAddress: AppAddress?) {
        saveShippingRate.execute(null)
        _uiState.update {
            it.copy(
                shippingRate = null,
                deliveryMethods = ArrayList()
            )
        }
        if (_uiState.value.selectedAddress == null || appAddress == null) return

        _uiState.update { it.copy(isLoading = true) }
        when (val result = getShippingRateUseCase.execute()) {
            is Result.Success -> {
                // A rate already in the saved-rate flow's replay cache wins over an automatic
                // pick.
                var savedShippingRate: ShippingRateResponse? =
                    getSavedShippingRateUseCase.execute().replayCache.firstOrNull()
                // With no saved rate, three returned rates leave the selection null for the
                // shopper, while a single returned rate is selected.
                if (savedShippingRate == null) {
                    // A single available rate is picked automatically
                    savedShippingRate =
                        if (result.data.size == 1) result.data.firstOrNull() else null
                }
                _uiState.update {
                    it.copy(
                        shippingRate = savedShippingRate,
                        deliveryMethods = result.data,
                        errorMessage = null,
                        isLoading = false
                    )
                }
                // Persists whatever ended up selected, which may be null.
                saveShippingRate.execute(_uiState.value.shippingRate)
            }
            is Result.Failure -> {
                _uiState.update {
                    it.copy(
                        errorMessage = getExceptionMessage.execute(result.throwable),
                        isLoading = false
                    )
                }
                // The rate list stays empty from the reset above.
                _triggerValidationStateBehavior.emit(Unit)
            }
        }
    }

    /** The shopper asks to go on to payment; the step is validated first. */
    fun onNextClick() {
        nextClicks.tryEmit(Unit)
    }

    fun selectDeliveryMethod(method: DeliveryMethodInterface) {
        // Only saves the method; the state picks it up through the saved-method collector in
        // watchDeliveryState.
        viewModelScope.launch { saveDeliveryMethodUseCase.execute(method) }
    }

    fun selectShippingRate(rate: ShippingRateResponse) {
        viewModelScope.launch {
            // Saved first, then shown, so the store and the state end with the same rate.
            saveShippingRate.execute(rate)
            _uiState.update { it.copy(shippingRate = rate) }
        }
    }

    /** The store's delivery methods, then the chosen one each time it changes. */
    private suspend fun watchDeliveryState() {
        // A failure here only sets the error; the saved-method collection below still runs.
        when (val result = deliveryMethodsUseCase.execute()) {
            is Result.Success -> _uiState.update { it.copy(availableMethods = result.data) }
            is Result.Failure -> _uiState.update { it.copy(errorMessage = getExceptionMessage.execute(result.throwable)) }
        }
        getSavedDeliveryMethodUseCase.execute().collect { method ->
            _uiState.update { it.copy(selectedMethod = method) }
        }
    }

    /**
     * Each next request validates the step: a complete step goes on to payment, a failing one
     * shows its first error and re-emits the validation trigger.
     */
    private suspend fun collectTriggerValidation() {
        // Clicks are handled one at a time, so a validation finishes before the next buffered
        // click is taken.
        nextClicks.collect {
            val errors = validateDeliveryStepUseCase.execute()
            if (errors.isEmpty()) {
                setNextStepUseCase.execute(CheckoutStep.PAYMENT)
            } else {
                // Shows only the first message in the map's iteration order.
                _uiState.update { it.copy(errorMessage = errors.values.first()) }
                _triggerValidationStateBehavior.emit(Unit)
            }
        }
    }

    /** Each saved address becomes the selected one and fetches its rates; next waits meanwhile. */
    private suspend fun collectShippingRates() {
        // Addresses are handled in order; a new one waits until the previous fetch finishes.
        getSavedAppAddressUseCase.execute().collect { address ->
            _uiState.update { it.copy(selectedAddress = address) }
            // Next is enabled again only when fetchShippingRate returns normally.
            disabledNextBtnUseCase.execute(true)
            fetchShippingRate(address)
            disabledNextBtnUseCase.execute(false)
        }
    }
}
