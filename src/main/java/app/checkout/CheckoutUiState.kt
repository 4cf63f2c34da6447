package app.checkout

import checkout.CheckoutStep

/** Where the shopper is in checkout: the status of each step, and whether next can be pressed. */
data class CheckoutUiState(
    val deliveryStatus: StepStatus = StepStatus.SELECTED,
    val paymentStatus: StepStatus = StepStatus.DEFAULT,
    val confirmStatus: StepStatus = StepStatus.DEFAULT,
    val step: CheckoutStep? = null,
    val isNextBtnDisabled: Boolean = false
)

/** A step not reached yet, the one shown, or one already done. */
enum class StepStatus { DEFAULT, SELECTED, DONE }
