/*
 * Holds checkout state in memory as one MutableSharedFlow per item, each with a replay of one, so
 * a new collector first receives the latest stored value. Most setters treat null as a clear: they
 * reset the replay cache instead of emitting, so current collectors hear nothing and later ones
 * start empty. There is no extra buffer, so emit can suspend while a slow collector has not yet
 * taken the previous value. clearCache empties every replay cache without emitting.
 */
package com.elnevik.storefrontapp.data.checkout

import com.elnevik.storefrontapp.data.basket.models.CustomFieldsRequest
import com.elnevik.storefrontapp.data.checkout.models.AppAddress
import com.elnevik.storefrontapp.data.checkout.models.CreateOrderResponse
import com.elnevik.storefrontapp.data.checkout.models.DeliveryMethodInterface
import com.elnevik.storefrontapp.data.checkout.models.PaymentMethodsInterface
import com.elnevik.storefrontapp.data.checkout.models.ShippingRateResponse

import checkout.CheckoutStep

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

import java.util.Date

class CheckoutCacheDataSourceImpl : CheckoutCacheDataSource {

    private val _onAppAddress: MutableSharedFlow<AppAddress?> = MutableSharedFlow(1)
    override val onAppAddress: SharedFlow<AppAddress?> get() = _onAppAddress
    override suspend fun setAppAddress(appAddress: AppAddress?) {
        // Unlike the other nullable setters, this one emits null, so collectors do receive an
        // explicit null address.
        _onAppAddress.emit(appAddress)
    }

    private val _onDeliveryMethod: MutableSharedFlow<DeliveryMethodInterface?> = MutableSharedFlow(1)
    override val onDeliveryMethod: SharedFlow<DeliveryMethodInterface?> get() = _onDeliveryMethod
    override suspend fun setDeliveryMethod(delivery: DeliveryMethodInterface?) {
        // Null drops the stored method without emitting. A collector already running keeps the
        // last method it got, and one starting later gets nothing until a non-null method is set.
        if (delivery == null)
            _onDeliveryMethod.resetReplayCache()
        else
            _onDeliveryMethod.emit(delivery)
    }

    private val _onShippingRate: MutableSharedFlow<ShippingRateResponse?> = MutableSharedFlow(1)
    override val onShippingRate: SharedFlow<ShippingRateResponse?> get() = _onShippingRate
    override suspend fun setShippingRate(response: ShippingRateResponse?) {
        if (response == null)
            _onShippingRate.resetReplayCache()
        else
            _onShippingRate.emit(response)
    }

    private val _onOrderDateAndTime: MutableSharedFlow<Date?> = MutableSharedFlow(1)
    override val onOrderDateAndTime: SharedFlow<Date?> get() = _onOrderDateAndTime
    override suspend fun setOrderDateAndTime(data: Date?) {
        if (data == null)
            _onOrderDateAndTime.resetReplayCache()
        else
            _onOrderDateAndTime.emit(data)
    }

    private val _onNextStep: MutableSharedFlow<CheckoutStep?> = MutableSharedFlow(1)
    override val onNextStep: SharedFlow<CheckoutStep?> get() = _onNextStep
    /**
     * Each call emits, even for the same step twice in a row, because a SharedFlow does not drop
     * equal values the way a StateFlow would.
     */
    override suspend fun goNext(enumCheckoutSteps: CheckoutStep) {
        _onNextStep.emit(enumCheckoutSteps)
    }

    private val _onPaymentMethod: MutableSharedFlow<PaymentMethodsInterface?> = MutableSharedFlow(1)
    override val onPaymentMethod: SharedFlow<PaymentMethodsInterface?> get() = _onPaymentMethod
    override suspend fun setPaymentMethod(paymentMethodsInterface: PaymentMethodsInterface?) {
        if (paymentMethodsInterface == null)
            _onPaymentMethod.resetReplayCache()
        else
            _onPaymentMethod.emit(paymentMethodsInterface)
    }

    private val _onOrderNote: MutableSharedFlow<String?> = MutableSharedFlow(1)
    override val onOrderNote: SharedFlow<String?> get() = _onOrderNote
    override suspend fun setOrderNote(note: String?) {
        if (note == null)
            _onOrderNote.resetReplayCache()
        else
            _onOrderNote.emit(note)
    }

    private val _onOrderCustomField: MutableSharedFlow<List<CustomFieldsRequest>?> =
        MutableSharedFlow(1)
    override val onOrderCustomField: SharedFlow<List<CustomFieldsRequest>?> get() = _onOrderCustomField
    override suspend fun setOrderCustomField(customFieldRequest: List<CustomFieldsRequest>?) {
        if (customFieldRequest == null)
            // An empty list is not null, so it is emitted and replayed like any other list.
            _onOrderCustomField.resetReplayCache()
        else
            _onOrderCustomField.emit(customFieldRequest)
    }

    private val _onCouponCode: MutableSharedFlow<String?> = MutableSharedFlow(1)
    override val onCouponCode: SharedFlow<String?> get() = _onCouponCode
    override suspend fun setCouponCode(data: String?) {
        if (data == null)
            _onCouponCode.resetReplayCache()
        else
            _onCouponCode.emit(data)
    }

    private val _onCreateOrderResponse: MutableSharedFlow<CreateOrderResponse?> = MutableSharedFlow(1)
    override val onCreateOrderResponse: SharedFlow<CreateOrderResponse?> get() = _onCreateOrderResponse
    override suspend fun setCreateOrderResponse(data: CreateOrderResponse?) {
        if (data == null)
            _onCreateOrderResponse.resetReplayCache()
        else
            _onCreateOrderResponse.emit(data)
    }

    private val _onGoToPayment: MutableSharedFlow<Boolean?> = MutableSharedFlow(1)

    private val _onDisableNext: MutableSharedFlow<Boolean?> = MutableSharedFlow(1)
    override val onDisableNext: SharedFlow<Boolean?> get() = _onDisableNext
    /**
     * Emits even when the flag has not changed. This setter never emits null, and only clearCache
     * removes the stored flag.
     */
    override suspend fun setDisableNext(isDisabled: Boolean) {
        _onDisableNext.emit(isDisabled)
    }

    /**
     * Only resets replay caches and emits nothing. Collectors already running are not told and
     * keep their last values, while new collectors start with no value.
     */
    override suspend fun clearCache() {
        _onAppAddress.resetReplayCache()
        _onDeliveryMethod.resetReplayCache()
        _onShippingRate.resetReplayCache()
        _onOrderDateAndTime.resetReplayCache()
        // The pending step is dropped too, so a later collector of onNextStep does not replay an
        // old step.
        _onNextStep.resetReplayCache()
        _onPaymentMethod.resetReplayCache()
        _onOrderNote.resetReplayCache()
        _onOrderCustomField.resetReplayCache()
        _onCouponCode.resetReplayCache()
        _onCreateOrderResponse.resetReplayCache()
        _onGoToPayment.resetReplayCache()
        _onDisableNext.resetReplayCache()
    }
}
