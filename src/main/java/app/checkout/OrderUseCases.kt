/*
 * Prices, checks and places the order from the choices cached in the checkout data source. It also
 * supplies the checkout's other readings: the minimum-purchase message, cart stock issues, cart
 * changes, the payment method and custom fields. Pricing comes first: CreateOrderUseCase caches
 * the priced order, which PlaceOrderUseCase then places by its order id and the minimum-purchase
 * message compares against the store minimum. Each choice is read as the first value of its flow's
 * replay cache, so an unset choice travels as null. Server replies become a Result, or null where
 * only the data matters.
 */
package app.checkout

import app.extension.asPrice
import base.AppContextWrapper
import basket.BasketModel
import com.elnevik.storefrontapp.data.basket.BasketDataSource
import com.elnevik.storefrontapp.data.basket.models.CartResponse
import com.elnevik.storefrontapp.data.basket.models.CustomFieldsRequest
import com.elnevik.storefrontapp.data.basket.models.IssueMessage
import com.elnevik.storefrontapp.data.basket.models.RefreshCartRequest
import com.elnevik.storefrontapp.data.checkout.CheckoutDataSource
import com.elnevik.storefrontapp.data.checkout.models.CreateOrderRequest
import com.elnevik.storefrontapp.data.checkout.models.CreateOrderResponse
import com.elnevik.storefrontapp.data.checkout.models.PaymentMethod
import com.elnevik.storefrontapp.data.checkout.models.PaymentMethodsInterface
import com.elnevik.storefrontapp.data.checkout.models.PlaceOrderRequest
import com.elnevik.storefrontapp.data.product.models.CustomField
import com.elnevik.storefrontapp.data.remote.RepoErrorResponse
import com.elnevik.storefrontapp.data.remote.RepoSuccessResponse
import com.elnevik.storefrontapp.data.remote.ValidationException
import com.elnevik.storefrontapp.data.remote.ValidationException.EnumFormValidation
import com.elnevik.storefrontapp.data.store.StoreDataSource
import com.makane.superchickenjo.R
import kotlinx.coroutines.flow.Flow
import results.Result

/**
 * Gives the option name only when the cached method is a PaymentMethod. Any other
 * PaymentMethodsInterface, or no method at all, gives null.
 */
private fun CheckoutDataSource.paymentKey() = (getOnPaymentMethod().replayCache.firstOrNull() as? PaymentMethod)?.option?.name

class SaveCouponCodeUseCase(private val checkoutDataSource: CheckoutDataSource) {
    suspend operator fun invoke(couponCode: String?) = checkoutDataSource.setCouponCode(couponCode)
}

/** Prices the cart with every choice of the checkout; the next button stays disabled until it is priced. */
class CreateOrderUseCase(
    private val checkoutDataSource: CheckoutDataSource,
    private val basketDataSource: BasketDataSource,
    private val storeDataSource: StoreDataSource,
    private val disableNextBtnUseCase: DisableNextBtnUseCase
) {
    suspend operator fun invoke(): Result<CreateOrderResponse> {
        val cache = checkoutDataSource
        val address = cache.getOnAppAddress().replayCache.firstOrNull()
        // Every field is read from the cache at this moment, and any unset choice is sent as null.
        // The address contributes only its country and city, and the date only its time value.
        val request = CreateOrderRequest(
            basketDataSource.getCartId(storeDataSource.getCurrentBranchId()),
            cache.getOnDeliveryMethod().replayCache.firstOrNull()?.key,
            cache.getOnShippingRate().replayCache.firstOrNull()?.id,
            cache.paymentKey(),
            cache.getOnCouponCode().replayCache.firstOrNull(),
            cache.getOnOrderNote().replayCache.firstOrNull(),
            cache.getOnOrderCustomField().replayCache.firstOrNull(),
            address?.country,
            address?.city,
            cache.getOnOrderDateAndTime().replayCache.firstOrNull()?.time
        )
        // Disabled before the network call, so next cannot be pressed while pricing runs.
        disableNextBtnUseCase.execute(true)
        // Only success re-enables the button. After an error it stays disabled until a later call
        // succeeds.
        return when (val response = cache.createOrder(request)) {
            is RepoSuccessResponse -> {
                // Cached so that PlaceOrderUseCase and GetMinimumPurchaseMessageUseCase can read
                // the priced order.
                cache.setCreateOrderResponse(response.body.data)
                disableNextBtnUseCase.execute(false)
                Result.Success(response.body.data)
            }
            is RepoErrorResponse -> Result.Failure(response.error)
        }
    }
}

/** What an order needs before it is placed: a delivery method, a payment method, a short note. */
class OrderValidator(private val storeAccess: StoreAccess) {
    /**
     * Runs every check instead of stopping at the first failure, and returns null when all of them
     * pass.
     */
    fun validate(checkoutDataSource: CheckoutDataSource): ValidationException? {
        val errors = HashMap<EnumFormValidation, String>()
        if (checkoutDataSource.getOnDeliveryMethod().replayCache.firstOrNull() == null)
            errors[EnumFormValidation.DELIVERY_METHOD] = storeAccess.message(R.string.choose_delivery_method)
        if (checkoutDataSource.getOnPaymentMethod().replayCache.firstOrNull() == null)
            errors[EnumFormValidation.PAYMENT_METHOD] = storeAccess.message(R.string.choose_payment_method)
        // A missing note counts as length 0. A note of 250 characters passes and one of 251 fails.
        if ((checkoutDataSource.getOnOrderNote().replayCache.firstOrNull()?.length ?: 0) > MAX_NOTE_LENGTH)
            errors[EnumFormValidation.NOTE_TOO_LONG] = storeAccess.message(R.string.note_too_long)
        return if (errors.isEmpty()) null else ValidationException(errors)
    }

    companion object {
        const val MAX_NOTE_LENGTH = 250
    }
}

/** Places the order last priced, once the checkout's choices are valid; the server empties the cart. */
class PlaceOrderUseCase(
    private val checkoutDataSource: CheckoutDataSource,
    private val basketDataSource: BasketDataSource,
    private val storeDataSource: StoreDataSource,
    private val orderValidator: OrderValidator
) {
    suspend operator fun invoke(): Result<Boolean> {
        // A validation failure returns before any network call, carrying the ValidationException
        // itself.
        orderValidator.validate(checkoutDataSource)?.let { return Result.Failure(it) }
        // If CreateOrderUseCase has not succeeded earlier, this is null and the request carries a
        // null order id.
        val order = checkoutDataSource.getOnCreateOrderResponse().replayCache.firstOrNull()
        val cartId = basketDataSource.getCartId(storeDataSource.getCurrentBranchId())
        return when (val response = checkoutDataSource.placeOrder(PlaceOrderRequest(order?.orderId, cartId))) {
            is RepoSuccessResponse -> Result.Success(true)
            is RepoErrorResponse -> Result.Failure(response.error)
        }
    }
}

/** How far the cart is from the store's minimum order, or the minimum itself before it was priced. */
class GetMinimumPurchaseMessageUseCase(
    private val appContextWrapper: AppContextWrapper,
    private val checkoutDataSource: CheckoutDataSource,
    private val storeDataSource: StoreDataSource
) {
    suspend operator fun invoke(): String? {
        // A failure to load the store, or a store with no minimum, means there is no message.
        val store = (storeDataSource.getStoreInfo(false) as? RepoSuccessResponse)?.body?.data ?: return null
        val minimum = store.minimumOrder ?: return null
        // Before pricing, the full minimum is shown; after pricing, the gap. Example: a minimum of
        // 50 and a subtotal of 35 give 15, formatted in the store's currency.
        val subtotal = checkoutDataSource.getOnCreateOrderResponse().replayCache.firstOrNull()?.subtotal
            ?: return appContextWrapper.getContext().getString(R.string.minimum_purchase, minimum.asPrice(store.currency))
        return appContextWrapper.getContext().getString(R.string.minimum_purchase_missing, (minimum - subtotal).asPrice(store.currency))
    }
}

/** The cart's issues with the stock: null when there are none. */
class CheckCartIssuesUseCase(
    private val basketDataSource: BasketDataSource,
    private val storeDataSource: StoreDataSource
) {
    /**
     * The server refresh of the cart reports the stock issues. An empty list becomes null, so
     * callers test only for null.
     */
    suspend operator fun invoke(): Result<List<IssueMessage>?> {
        val request = RefreshCartRequest(basketDataSource.getCartId(storeDataSource.getCurrentBranchId()))
        return when (val response = basketDataSource.refreshCart(request)) {
            is RepoSuccessResponse -> Result.Success(response.body.data.takeIf { it.isNotEmpty() })
            is RepoErrorResponse -> Result.Failure(response.error)
        }
    }
}

/** The shared cart each time it changes. */
class GetCartChangesUseCase(private val basketModel: BasketModel) {
    /**
     * Returns the model's flow directly; nothing is collected here.
     */
    operator fun invoke(): Flow<CartResponse> = basketModel.changes
}

class GetCachedPaymentMethodUseCase(private val checkoutDataSource: CheckoutDataSource) {
    /**
     * Returns the flow rather than a snapshot, so collectors see each payment method saved.
     */
    fun execute(): Flow<PaymentMethodsInterface?> = checkoutDataSource.getOnPaymentMethod()
}

/** The order fields that the chosen delivery and payment methods ask for. */
class GetOrderCustomFieldsUseCase(private val checkoutDataSource: CheckoutDataSource) {
    suspend fun execute(): List<CustomField>? {
        // A missing delivery method or payment key is sent as an empty string.
        val delivery = checkoutDataSource.getOnDeliveryMethod().replayCache.firstOrNull()?.key.orEmpty()
        // An error response gives null rather than a failure, so callers cannot tell it apart from
        // having no fields.
        return (checkoutDataSource.getCustomFields(delivery, checkoutDataSource.paymentKey().orEmpty()) as? RepoSuccessResponse)?.body?.data
    }
}

class SaveOrderCustomFieldsUseCase(private val checkoutDataSource: CheckoutDataSource) {
    suspend fun execute(customFields: List<CustomFieldsRequest>?) = checkoutDataSource.setOrderCustomField(customFields)
}
