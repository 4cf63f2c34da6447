/*
 * Loads the store's delivery methods through DeliveryMethodsUseCase into deliveryMethods and
 * records the shopper's choice in selectedDeliveryMethod, saving it through
 * SaveDeliveryMethodUseCase. fetchDeliveryMethods shows the loader until the result arrives. A
 * failure goes to showError and leaves the previous list in place.
 */
package checkout

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.checkout.DeliveryMethodsUseCase
import app.checkout.SaveDeliveryMethodUseCase
import base.AppContextWrapper
import base.BaseViewModel
import com.elnevik.storefrontapp.data.checkout.models.DeliveryMethodInterface
import kotlinx.coroutines.launch
import results.Result

/** The store's delivery methods for the standard checkout; the chosen one goes to the checkout. */
class DeliveryMethodViewModel(
    appContextWrapper: AppContextWrapper,
    private val deliveryMethodsUseCase: DeliveryMethodsUseCase,
    private val saveDeliveryMethodUseCase: SaveDeliveryMethodUseCase
) : BaseViewModel(appContextWrapper) {

    private val _deliveryMethods = MutableLiveData<List<DeliveryMethodInterface>>()
    val deliveryMethods: LiveData<List<DeliveryMethodInterface>> = _deliveryMethods

    private val _selectedDeliveryMethod = MutableLiveData<DeliveryMethodInterface>()
    val selectedDeliveryMethod: LiveData<DeliveryMethodInterface> = _selectedDeliveryMethod

    /**
     * Each call starts a new request and nothing cancels an earlier one, so the last result to
     * arrive is the one shown.
     */
    fun fetchDeliveryMethods() {
        viewModelScope.launch {
            showLoading()
            when (val result = deliveryMethodsUseCase.execute()) {
                is Result.Success -> {
                    hideLoading()
                    _deliveryMethods.value = result.data
                }
                is Result.Failure -> showError(result.throwable, false)
            }
        }
    }

    /**
     * The save runs in its own coroutine and its result is not read here; the selection is
     * published at once rather than after the save.
     */
    fun selectDeliveryMethod(method: DeliveryMethodInterface) {
        viewModelScope.launch { saveDeliveryMethodUseCase.execute(method) }
        _selectedDeliveryMethod.value = method
    }
}
