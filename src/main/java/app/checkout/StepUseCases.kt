package app.checkout

import checkout.CheckoutStep
import com.elnevik.storefrontapp.data.checkout.CheckoutDataSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map

/** The checkout step the shopper is on, each time it changes. */
class GetNextStepUseCase(private val checkoutDataSource: CheckoutDataSource) {
    fun execute(): Flow<CheckoutStep> = checkoutDataSource.getOnNextStep().filterNotNull()
}

class SetNextStepUseCase(private val checkoutDataSource: CheckoutDataSource) {
    suspend fun execute(step: CheckoutStep) = checkoutDataSource.goNext(step)
}

/** Forgets every choice of the checkout. */
class ClearCacheUseCase(private val checkoutDataSource: CheckoutDataSource) {
    suspend fun execute() = checkoutDataSource.clearCache()
}

/** Whether the checkout's next button is disabled; it is not until a step disables it. */
class IsNextBtnDisabledUseCase(private val checkoutDataSource: CheckoutDataSource) {
    fun execute(): Flow<Boolean> = checkoutDataSource.getOnDisableNext().map { it == true }
}

class DisableNextBtnUseCase(private val checkoutDataSource: CheckoutDataSource) {
    suspend fun execute(isDisabled: Boolean) = checkoutDataSource.setDisableNext(isDisabled)
}
