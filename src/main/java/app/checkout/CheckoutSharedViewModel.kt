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
import com.elnevik.storefrontapp.data.remote.ValidationException.EnumFormValidation
import events.MutableLiveEvent
import kotlinx.coroutines.launch

/**
 * The activity's hold on the checkout under way: what its screens choose outside a step's own
 * view model goes through here into the checkout cache.
 */
class CheckoutSharedViewModel(
    appContextWrapper: AppContextWrapper,
    private val checkoutDataSource: CheckoutDataSource,
    private val orderValidator: OrderValidator,
    private val basketModel: BasketModel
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

    /** The address the order goes to. */
    fun selectAddress(address: Address) {
        viewModelScope.launch {
            checkoutDataSource.setAppAddress(AppAddress(address.countryCode, address.countryName, address.cityCode, address.cityName, address.id))
        }
    }

    fun updatePlaceOrderNote(note: String) {
        viewModelScope.launch { checkoutDataSource.setOrderNote(note) }
    }

    /** Leaves the payment step for confirmation once the order's choices are valid. */
    fun continueToConfirm() {
        viewModelScope.launch {
            val errors = orderValidator.validate(checkoutDataSource)
            if (errors == null) checkoutDataSource.goNext(CheckoutStep.CONFIRM)
            else _validationErrors.value = errors.validation
        }
    }
}
