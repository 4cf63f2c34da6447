package app.checkout

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import base.AppContextWrapper
import base.BaseViewModel
import basket.BasketModel
import checkout.CheckoutStep
import com.elnevik.storefrontapp.data.address.models.Address
import com.elnevik.storefrontapp.data.checkout.CheckoutDataSource
import com.elnevik.storefrontapp.data.checkout.models.AppAddress
import com.elnevik.storefrontapp.data.checkout.models.DeliveryRules
import com.elnevik.storefrontapp.data.remote.ValidationException.EnumFormValidation
import events.MutableLiveEvent
import kotlinx.coroutines.launch
import java.util.Date

/**
 * The activity's hold on the checkout under way: what its screens choose outside a step's own
 * view model goes through here into the checkout cache.
 */
class CheckoutSharedViewModel(
    appContextWrapper: AppContextWrapper,
    private val checkoutDataSource: CheckoutDataSource,
    private val orderValidator: OrderValidator,
    private val basketModel: BasketModel,
    private val validateDeliveryStepUseCase: ValidateDeliveryStepUseCase
) : BaseViewModel(appContextWrapper) {

    private val _validationErrors = MutableLiveEvent<HashMap<EnumFormValidation, String>>()

    /** What stopped the shopper leaving a step, by field. */
    val validationErrors: LiveData<HashMap<EnumFormValidation, String>> = _validationErrors

    /** Starts a checkout at its first step, unless one is under way, with the cart as it is now. */
    fun start() {
        viewModelScope.launch {
            basketModel.load()?.let { showError(it, true) }
            if (checkoutDataSource.getOnNextStep().replayCache.firstOrNull() == null)
                checkoutDataSource.goNext(CheckoutStep.DELIVERY)
        }
    }

    /** Forgets the checkout's choices once its order is placed. */
    fun finish() {
        viewModelScope.launch { checkoutDataSource.clearCache() }
    }

    /** The address the order goes to. */
    fun selectAddress(address: Address) {
        viewModelScope.launch {
            checkoutDataSource.setAppAddress(AppAddress(address.countryCode, address.countryName, address.cityCode, address.cityName, address.id))
        }
    }

    fun updatePlaceOrderNote(note: String) {
        viewModelScope.launch { checkoutDataSource.setOrderNote(note) }
    }

    /**
     * Whether the order's choices are valid; what is not is published by field. [withDelivery]
     * also checks the delivery as its step would, for the standard checkout that has no such step.
     */
    fun validateOrder(withDelivery: Boolean = false): Boolean {
        val errors = if (withDelivery) validateDeliveryStepUseCase.execute(withTime = true) else HashMap()
        orderValidator.validate(checkoutDataSource)?.let { errors.putAll(it.validation) }
        if (errors.isEmpty()) return true
        _validationErrors.value = errors
        return false
    }

    /** Leaves the payment step for confirmation once the order's choices are valid. */
    fun continueToConfirm() {
        if (validateOrder()) viewModelScope.launch { checkoutDataSource.goNext(CheckoutStep.CONFIRM) }
    }

    /** The ways to pay that the chosen delivery method allows; all of them before one is chosen. */
    fun paymentOptions(): ArrayList<DeliveryRules.PaymentOptionsEnum> = ArrayList(
        checkoutDataSource.getOnDeliveryMethod().replayCache.firstOrNull()?.rules?.paymentOptions
            ?: DeliveryRules.PaymentOptionsEnum.values().toList()
    )

    /** The note kept for the order, if any. */
    fun placeOrderNote(): String? = checkoutDataSource.getOnOrderNote().replayCache.firstOrNull()

    /** When the shopper will come, for a visit or a pick-up. */
    fun selectOrderDate(date: Date) {
        viewModelScope.launch { checkoutDataSource.setOrderDateAndTime(date) }
    }
}
