/*
 * Loads the store's payment methods, marks the one already chosen in the checkout, and publishes
 * the methods that the delivery method allows. methods holds the full loaded list and allowed
 * holds the current filter. publish combines the two, so loading and updateOptions may happen in
 * either order. The chosen method lives in the checkout data source and is read from its replay
 * cache. selectOption writes the choice there and also sends it once through a one-off event.
 */
package payment

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import base.AppContextWrapper
import base.BaseViewModel
import com.elnevik.storefrontapp.data.checkout.CheckoutDataSource
import com.elnevik.storefrontapp.data.checkout.models.DeliveryRules
import com.elnevik.storefrontapp.data.checkout.models.PaymentMethod
import com.elnevik.storefrontapp.data.checkout.models.PaymentMethodsInterface
import com.elnevik.storefrontapp.data.remote.RepoErrorResponse
import com.elnevik.storefrontapp.data.remote.RepoSuccessResponse
import events.MutableLiveEvent
import kotlinx.coroutines.launch

/** The store's payment methods that the delivery method allows; the chosen one goes to the checkout. */
class PaymentMethodsViewModel(
    appContextWrapper: AppContextWrapper,
    private val checkoutDataSource: CheckoutDataSource
) : BaseViewModel(appContextWrapper) {

    private var methods: List<PaymentMethod> = emptyList()
    /**
     * Null means no filter has arrived yet, so every loaded method is shown.
     */
    private var allowed: List<DeliveryRules.PaymentOptionsEnum>? = null

    private val _paymentOptions = MutableLiveData<List<PaymentMethodsInterface>>()
    val paymentOptions: LiveData<List<PaymentMethodsInterface>> = _paymentOptions

    private val _loadingState = MutableLiveData<Boolean>()

    /** True once the methods are loaded: their section opens to show them. */
    val loadingState: LiveData<Boolean> = _loadingState

    private val _selectedPaymentMethod = MutableLiveEvent<PaymentMethodsInterface>()
    val selectedPaymentMethod: LiveData<PaymentMethodsInterface> = _selectedPaymentMethod

    fun loadPaymentMethods() {
        viewModelScope.launch {
            showLoading()
            when (val response = checkoutDataSource.getPaymentMethods()) {
                is RepoSuccessResponse -> {
                    hideLoading()
                    // The replay cache is empty until a value is emitted. firstOrNull then gives
                    // null, and no method is marked.
                    val chosen = checkoutDataSource.getOnPaymentMethod().replayCache.firstOrNull() as? PaymentMethod
                    // Each method is copied with selected set only when its option equals the
                    // chosen method's option.
                    methods = response.body.data.methods.orEmpty().map { it.copy(selected = it.option == chosen?.option) }
                    publish()
                    // Set only on success, so an error leaves the section closed.
                    _loadingState.value = true
                }
                is RepoErrorResponse -> showError(response.error, false)
            }
        }
    }

    /** Shows only the methods [options] allow; a chosen method they do not allow is dropped. */
    fun updateOptions(options: ArrayList<DeliveryRules.PaymentOptionsEnum>) {
        allowed = options
        // The choice is read from the checkout, not the list, so it goes even while the list loads.
        val chosen = checkoutDataSource.getOnPaymentMethod().replayCache.firstOrNull() as? PaymentMethod
        if (chosen != null && chosen.option !in options) {
            // The flags on the loaded list are cleared as well, so the publish below shows no
            // method as chosen.
            methods.forEach { it.selected = false }
            viewModelScope.launch { checkoutDataSource.setPaymentMethod(null) }
        }
        publish()
    }

    fun selectOption(option: PaymentMethodsInterface) {
        // This compares by identity, so only an object taken from the published list marks a
        // method. The filter in publish keeps those same objects.
        methods.forEach { it.selected = it === option }
        viewModelScope.launch { checkoutDataSource.setPaymentMethod(option) }
        _selectedPaymentMethod.value = option
        publish()
    }

    fun showDetails(option: PaymentMethodsInterface) {
        (option as? PaymentMethod)?.details?.let { showMessage(it) }
    }

    private fun publish() {
        // When allowed is null, contains yields null, which passes the filter. With allowed
        // holding only option A, only methods whose option is A remain. Until methods load,
        // nothing is published.
        if (methods.isNotEmpty()) _paymentOptions.value = methods.filter { allowed?.contains(it.option) != false }
    }
}
