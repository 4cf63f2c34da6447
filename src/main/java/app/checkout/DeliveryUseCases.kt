/*
 * Serves the delivery step from the checkout data source: it fetches the offered methods and
 * shipping rates, reads and saves the chosen method and rate, and checks that the step is
 * complete. The getters hand out the data source's SharedFlows. The rate lookup and the check read
 * only each flow's replay cache, so they see the last saved value, and null before anything was
 * saved. Server replies arrive as RepoSuccessResponse or RepoErrorResponse and become
 * Result.Success or Result.Failure.
 */
package app.checkout

import com.elnevik.storefrontapp.data.basket.BasketDataSource
import com.elnevik.storefrontapp.data.checkout.CheckoutDataSource
import com.elnevik.storefrontapp.data.checkout.models.AppAddress
import com.elnevik.storefrontapp.data.checkout.models.DeliveryMethodInterface
import com.elnevik.storefrontapp.data.checkout.models.ShippingRateRequest
import com.elnevik.storefrontapp.data.checkout.models.ShippingRateResponse
import com.elnevik.storefrontapp.data.checkout.models.StoreDelivery
import com.elnevik.storefrontapp.data.checkout.models.StorePickup
import com.elnevik.storefrontapp.data.checkout.models.StoreVisit
import com.elnevik.storefrontapp.data.remote.RepoErrorResponse
import com.elnevik.storefrontapp.data.remote.RepoSuccessResponse
import com.elnevik.storefrontapp.data.remote.ValidationException.EnumFormValidation
import com.elnevik.storefrontapp.data.store.StoreDataSource
import com.makane.superchickenjo.R
import kotlinx.coroutines.flow.SharedFlow
import results.Result

/** The delivery methods the store offers. */
class DeliveryMethodsUseCase(private val checkoutDataSource: CheckoutDataSource) {
    /**
     * The list comes from methods() on the response data. An error response keeps its own error
     * inside Result.Failure.
     */
    suspend fun execute(): Result<List<DeliveryMethodInterface>> =
        when (val response = checkoutDataSource.getDeliveryMethods()) {
            is RepoSuccessResponse -> Result.Success(response.body.data.methods())
            is RepoErrorResponse -> Result.Failure(response.error)
        }
}

class GetSavedAppAddressUseCase(private val checkoutDataSource: CheckoutDataSource) {
    /**
     * Returns the flow itself, not a snapshot, so collectors receive each address the checkout
     * saves.
     */
    fun execute(): SharedFlow<AppAddress?> = checkoutDataSource.getOnAppAddress()
}

class GetSavedDeliveryMethodUseCase(private val checkoutDataSource: CheckoutDataSource) {
    /**
     * Returns the flow itself; the validation and rate code below read its replay cache instead.
     */
    fun execute(): SharedFlow<DeliveryMethodInterface?> = checkoutDataSource.getOnDeliveryMethod()
}

class SaveDeliveryMethodUseCase(private val checkoutDataSource: CheckoutDataSource) {
    suspend fun execute(deliveryMethod: DeliveryMethodInterface?) = checkoutDataSource.setDeliveryMethod(deliveryMethod)
}

class GetSavedShippingRateUseCase(private val checkoutDataSource: CheckoutDataSource) {
    fun execute(): SharedFlow<ShippingRateResponse?> = checkoutDataSource.getOnShippingRate()
}

class SaveShippingRateUseCase(private val checkoutDataSource: CheckoutDataSource) {
    suspend fun execute(rate: ShippingRateResponse?) = checkoutDataSource.setShippingRate(rate)
}

/**
 * The rates that deliver the cart to the saved address. local tells, when a rate was saved,
 * whether it is still offered, and which rate to take instead (the only one, or none).
 */
class ShippingRateUi(rates: List<ShippingRateResponse>, val local: Local?) : ArrayList<ShippingRateResponse>(rates) {
    /**
     * containsSelectedShippingRate is true when the saved rate's id appears among the fetched
     * rates. selectedShippingRate is the single rate when exactly one came back, and null
     * otherwise.
     */
    data class Local(val containsSelectedShippingRate: Boolean, val selectedShippingRate: ShippingRateResponse?)
}

class GetShippingRateUseCase(
    private val checkoutDataSource: CheckoutDataSource,
    private val basketDataSource: BasketDataSource,
    private val storeDataSource: StoreDataSource
) {
    suspend fun execute(): Result<ShippingRateUi> {
        // With no saved address there is nothing to price, so this returns an empty success with
        // no Local rather than a failure.
        val address = checkoutDataSource.getOnAppAddress().replayCache.firstOrNull()
            ?: return Result.Success(ShippingRateUi(emptyList(), null))
        // The cart id is the one kept for the current branch, and only the address's country and
        // city are sent.
        val request = ShippingRateRequest(basketDataSource.getCartId(storeDataSource.getCurrentBranchId()), address.country, address.city)
        return when (val response = checkoutDataSource.getShippingRate(request)) {
            is RepoSuccessResponse -> {
                val rates = response.body.data
                // The saved rate is read after the fetch, so it is compared against the fresh
                // list.
                val saved = checkoutDataSource.getOnShippingRate().replayCache.firstOrNull()
                // Example: fetched ids [5, 7] with saved id 7 give Local(true, null). A single
                // fetched rate with id 9 and saved id 7 gives Local(false, that rate). With no
                // saved rate, Local is null.
                Result.Success(ShippingRateUi(rates, saved?.let { ShippingRateUi.Local(rates.any { it.id == saved.id }, rates.singleOrNull()) }))
            }
            is RepoErrorResponse -> Result.Failure(response.error)
        }
    }
}

/**
 * Checks the delivery step: a method chosen, for delivery to the door an address and a rate, and
 * [withTime] (in the standard checkout, which asks for one) a time for a visit or a pick-up.
 * Gives the errors found, none when the step is complete.
 */
class ValidateDeliveryStepUseCase(
    private val checkoutDataSource: CheckoutDataSource,
    private val storeAccess: StoreAccess
) {
    fun execute(withTime: Boolean = false): HashMap<EnumFormValidation, String> {
        val errors = HashMap<EnumFormValidation, String>()
        val method = checkoutDataSource.getOnDeliveryMethod().replayCache.firstOrNull()
        // DELIVERY_METHOD is also the key used for a missing rate below, but the two cannot both
        // be set, because a rate is checked only when the method is a StoreDelivery.
        if (method == null) errors[EnumFormValidation.DELIVERY_METHOD] = storeAccess.message(R.string.choose_delivery_method)
        if (method is StoreDelivery && checkoutDataSource.getOnAppAddress().replayCache.firstOrNull() == null)
            // The rate is checked only once an address exists, so a StoreDelivery with neither an
            // address nor a rate reports only ADDRESS.
            errors[EnumFormValidation.ADDRESS] = storeAccess.message(R.string.choose_address)
        else if (method is StoreDelivery && checkoutDataSource.getOnShippingRate().replayCache.firstOrNull() == null)
            errors[EnumFormValidation.DELIVERY_METHOD] = storeAccess.message(R.string.choose_shipping_rate)
        // Here only an empty replay cache counts as no time. Unlike the other checks, a replayed
        // null value passes.
        if (withTime && (method is StoreVisit || method is StorePickup) && checkoutDataSource.getOnOrderDateAndTime().replayCache.isEmpty())
            errors[EnumFormValidation.DELIVERY_TIME] = storeAccess.message(R.string.choose_time)
        // An empty map means the step is complete.
        return errors
    }
}
