/*
 * Holds checkout progress for the UI as one immutable state object in a MutableStateFlow. Two
 * coroutines started at construction copy two use-case flows into it: one sets whether the next
 * button is disabled, and the other turns the current step into a status for each step. goBack
 * only asks setNextStepUseCase for the previous step and never edits the state, so the state
 * changes only through the step flow. onCleared asks for the checkout cache to be cleared.
 */
package app.checkout

import androidx.lifecycle.viewModelScope
import base.AppContextWrapper
import base.BaseViewModel
import checkout.CheckoutStep
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CheckoutViewModel(
    appContextWrapper: AppContextWrapper,
    private val getNextStepUseCase: GetNextStepUseCase,
    private val setNextStepUseCase: SetNextStepUseCase,
    private val clearCacheUseCase: ClearCacheUseCase,
    private val isNextBtnDisabledUseCase: IsNextBtnDisabledUseCase,
    private val disabledNextBtnUseCase: DisableNextBtnUseCase
) :
    BaseViewModel(appContextWrapper) {

    private val _uiState = MutableStateFlow(CheckoutUiState())
    val uiState = _uiState.asStateFlow()

    /**
     * Each flow gets its own launch because collectLatest suspends until its flow completes, so a
     * second collector in the same coroutine would not start until then.
     */
    init {
        viewModelScope.launch {
            // Copying only isNextBtnDisabled leaves the step fields written by the other collector
            // untouched, and update retries if both collectors write at the same moment.
            isNextBtnDisabledUseCase.execute().collectLatest { isNextBtnDisabled ->
                _uiState.update { uiState ->
                    uiState.copy(isNextBtnDisabled = isNextBtnDisabled)
                }
            }
        }
        viewModelScope.launch {
            getNextStepUseCase.execute().collectLatest { step ->
                when (step) {
                    // Each branch sets all three statuses: earlier steps DONE, the current one
                    // SELECTED, later ones DEFAULT. For example, PAYMENT gives DONE, SELECTED,
                    // DEFAULT.
                    CheckoutStep.DELIVERY -> {
                        _uiState.update { uiState ->
                            uiState.copy(
                                deliveryStatus = StepStatus.SELECTED,
                                paymentStatus = StepStatus.DEFAULT,
                                confirmStatus = StepStatus.DEFAULT,
                                step = step
                            )
                        }
                    }
                    CheckoutStep.PAYMENT -> {
                        _uiState.update { uiState ->
                            uiState.copy(
                                deliveryStatus = StepStatus.DONE,
                                paymentStatus = StepStatus.SELECTED,
                                confirmStatus = StepStatus.DEFAULT,
                                step = step
                            )
                        }
                    }
                    CheckoutStep.CONFIRM -> {
                        _uiState.update { uiState ->
                            uiState.copy(
                                deliveryStatus = StepStatus.DONE,
                                paymentStatus = StepStatus.DONE,
                                confirmStatus = StepStatus.SELECTED,
                                step = step
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Re-enables the next button, then steps back by one: PAYMENT goes to DELIVERY and CONFIRM
     * goes to PAYMENT, while at DELIVERY only the button changes.
     */
    fun goBack() {
        viewModelScope.launch {
            disabledNextBtnUseCase.execute(isDisabled = false)
            when (_uiState.value.step) {
                CheckoutStep.PAYMENT -> setNextStepUseCase.execute(CheckoutStep.DELIVERY)
                CheckoutStep.CONFIRM -> setNextStepUseCase.execute(CheckoutStep.PAYMENT)
                else -> {}
            }
        }
    }

    override fun onCleared() {
        // The view model scope is being cancelled, so the cache is cleared on a separate scope.
        CoroutineScope(Dispatchers.Main).launch {
            // The job is not awaited, so onCleared returns before the clearing finishes.
            clearCacheUseCase.execute()
        }
        super.onCleared()
    }

}
