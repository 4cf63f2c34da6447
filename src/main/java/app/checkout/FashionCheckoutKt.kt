package app.checkout

import checkout.confirm.CheckoutBasketAdapter
import checkout.confirm.CheckoutConfirmationViewModel
import order.customfields.OrderCustomFieldsRepository
import order.customfields.OrderCustomFieldsViewModel
import delivery.FaCheckoutDeliveryViewModel
import checkoutdata.CheckoutDataSource
import checkoutdata.CheckoutCache
import checkoutdata.CheckoutSettings
import checkoutdata.CheckoutSummary
import checkoutstate.CheckoutStateStore
import checkouthistory.CheckoutHistory
import locale.LocaleFormatter
import payment.PaymentViewModel
import org.koin.core.module.Module
import org.koin.dsl.module
import orderusecase.ClearCacheUseCase
import orderusecase.CreateOrderUseCase
import orderusecase.DeliveryMethodsUseCase
import orderusecase.GetCartUseCase
import orderusecase.GetCheckoutCartUseCase
import orderusecase.GetMinimumPurchaseMessageUseCase
import orderusecase.GetOrderStatusUseCase
import orderusecase.GetShippingOptionsUseCase
import orderusecase.GetShippingRateUseCase
import orderusecase.CheckCheckoutUseCase
import orderusecase.PlaceOrderUseCase
import stepusecase.ApplyCouponUseCase
import stepusecase.DisableNextBtnUseCase
import stepusecase.GetCheckoutDataUseCase
import stepusecase.GetCheckoutStepUseCase
import stepusecase.GetDeliveryStepUseCase
import stepusecase.GetDiscountUseCase
import stepusecase.GetNextStepUseCase
import stepusecase.GetOrderSummaryUseCase
import stepusecase.GetPaymentStepUseCase
import stepusecase.GetPlaceOrderStateUseCase
import stepusecase.GetPromoUseCase
import stepusecase.GetSavedAppAddressUseCase
import stepusecase.GetSavedDeliveryMethodUseCase
import stepusecase.GetSavedPaymentUseCase
import stepusecase.GetSavedShippingRateUseCase
import stepusecase.GetShippingAddressUseCase
import stepusecase.IsNextBtnDisabledUseCase
import stepusecase.SaveAddressUseCase
import stepusecase.SaveCouponCodeUseCase
import stepusecase.SaveDeliveryAddressUseCase
import stepusecase.SaveShippingRateUseCase
import stepusecase.SetNextStepUseCase
import validationusecase.ValidateCouponStepUseCase
import validationusecase.ValidateDeliveryStepUseCase
import validationusecase.ValidatePaymentStepUseCase
import validationusecase.ValidateShippingStepUseCase
import cartusecase.CheckCartIssuesUseCase
import cartusecase.GetCartChangesUseCase
import cartusecase.GetCartItemsUseCase
import cartusecase.GetCartStateUseCase
import cartusecase.GetCartTotalsUseCase
import cartusecase.GetExceptionMessageUseCase
import cartusecase.GetStoreSettingsUseCase
import cartusecase.ProfileUseCase
import cartusecase.StoreInfoUseCase
import basketusecase.CartItemsUseCase
import basketusecase.CartSummaryUseCase
import basketusecase.CartValidationUseCase

/**
 * Every binding in this module is a factory, so each get() builds a new instance. Objects that
 * keep state, such as the cache or the state store, are therefore never shared between two
 * consumers. Sharing one instance would need single instead. Declaration order inside the block
 * does not matter, because get() is resolved only when a factory runs.
 */
private val fashionCheckoutModule: Module = module {
    // Each adapter starts with an empty basket; its items are never supplied through injection
    // here.
    factory<CheckoutBasketAdapter> {
        CheckoutBasketAdapter(
            basketItems = emptyList()
        )
    }

    // Like the adapter, each confirmation view model begins with no basket items.
    factory<CheckoutConfirmationViewModel> {
        CheckoutConfirmationViewModel(
            basketItems = emptyList(),
            getOrderStatusUseCase = get()
        )
    }
    // basketId is always null for injected instances, so nothing basket-specific comes from this
    // binding.
    factory<OrderCustomFieldsViewModel> {
        OrderCustomFieldsViewModel(
            basketId = null,
            orderCustomFieldsRepository = get()
        )
    }

    // An injected payment view model always starts with a total of 0.0. The amount is not derived
    // from the cart at creation.
    factory<PaymentViewModel> {
        PaymentViewModel(
            totalAmount = 0.0,
            currencyCode = "",
            checkoutRepository = get(),
            invoicingRepository = get(),
            applicationRepository = null,
            procurementRepository = null,
            appOrderRepository = null
        )
    }

    factory<FaCheckoutDeliveryViewModel> {
        FaCheckoutDeliveryViewModel(
            checkoutDeliveryAddressRepository = get(),
            useCase = get()
        )
    }

    factory<CheckoutDataSource> { CheckoutDataSource() }

    // Because the dependency is itself resolved through get(), a factory binding for it yields a
    // fresh instance per cache, not one shared across caches.
    factory<CheckoutCache> { CheckoutCache(get()) }
    
    factory<CheckoutSettings> { CheckoutSettings() }

    factory<CheckoutSummary> { CheckoutSummary() }

    factory<CheckoutStateStore> { CheckoutStateStore() }

    factory<CheckoutHistory> { CheckoutHistory() }

    factory<LocaleFormatter> { LocaleFormatter(get()) }

    // Both arguments are positional get() calls, each resolved by the type of the constructor
    // parameter in that position.
    factory<OrderCustomFieldsRepository> { OrderCustomFieldsRepository(get(), get()) }

    // The two get() calls are resolved by parameter type, so swapping parameters of different
    // types in the constructor needs no change here.
    factory<CartSummaryUseCase> { CartSummaryUseCase(get(), get()) }
    factory<CartItemsUseCase> { CartItemsUseCase(get()) }
    // The use cases from here down take no constructor arguments. Each resolution is just a fresh,
    // independent object.
    factory<SetNextStepUseCase> { SetNextStepUseCase() }
    factory<CartValidationUseCase> { CartValidationUseCase(get()) }

    factory<GetShippingOptionsUseCase> { GetShippingOptionsUseCase() }
    factory<GetSavedDeliveryMethodUseCase> { GetSavedDeliveryMethodUseCase() }
    factory<CreateOrderUseCase> { CreateOrderUseCase() }
    factory<PlaceOrderUseCase> { PlaceOrderUseCase() }
    factory<GetCartUseCase> { GetCartUseCase() }
    factory<ApplyCouponUseCase> { ApplyCouponUseCase() }

    factory<CheckCheckoutUseCase> { CheckCheckoutUseCase() }

    factory<ClearCacheUseCase> { ClearCacheUseCase() }
    factory<DeliveryMethodsUseCase> { DeliveryMethodsUseCase() }
    factory<ProfileUseCase> { ProfileUseCase() }

    factory<StoreInfoUseCase> { StoreInfoUseCase() }
    factory<GetStoreSettingsUseCase> { GetStoreSettingsUseCase() }
    factory<GetPromoUseCase> { GetPromoUseCase() }
    factory<GetShippingRateUseCase> { GetShippingRateUseCase() }
    factory<GetShippingAddressUseCase> { GetShippingAddressUseCase() }
    factory<GetSavedAppAddressUseCase> { GetSavedAppAddressUseCase() }

    factory<GetCartItemsUseCase> { GetCartItemsUseCase() }
    factory<GetCartTotalsUseCase> { GetCartTotalsUseCase() }
    factory<GetDiscountUseCase> { GetDiscountUseCase() }
    factory<GetPlaceOrderStateUseCase> { GetPlaceOrderStateUseCase() }
    factory<GetSavedShippingRateUseCase> { GetSavedShippingRateUseCase() }
    factory<GetCartChangesUseCase> { GetCartChangesUseCase() }
    factory<GetOrderSummaryUseCase> { GetOrderSummaryUseCase() }

    factory<IsNextBtnDisabledUseCase> { IsNextBtnDisabledUseCase() }
    factory<DisableNextBtnUseCase> { DisableNextBtnUseCase() }

    factory<SaveAddressUseCase> { SaveAddressUseCase() }
    factory<SaveDeliveryAddressUseCase> { SaveDeliveryAddressUseCase() }
    factory<SaveShippingRateUseCase> { SaveShippingRateUseCase() }
    factory<SaveCouponCodeUseCase> { SaveCouponCodeUseCase() }

    factory<GetSavedPaymentUseCase> { GetSavedPaymentUseCase() }

    factory<GetNextStepUseCase> { GetNextStepUseCase() }

    factory<ValidatePaymentStepUseCase> { ValidatePaymentStepUseCase() }
    factory<ValidateDeliveryStepUseCase> { ValidateDeliveryStepUseCase() }
    factory<ValidateCouponStepUseCase> { ValidateCouponStepUseCase() }
    factory<ValidateShippingStepUseCase> { ValidateShippingStepUseCase() }

    factory<GetCheckoutStepUseCase> { GetCheckoutStepUseCase() }
    factory<GetDeliveryStepUseCase> { GetDeliveryStepUseCase() }
    factory<GetPaymentStepUseCase> { GetPaymentStepUseCase() }

    factory<GetCartStateUseCase> { GetCartStateUseCase() }

    factory<GetExceptionMessageUseCase> { GetExceptionMessageUseCase() }
    factory<GetMinimumPurchaseMessageUseCase> { GetMinimumPurchaseMessageUseCase() }
    factory<CheckCartIssuesUseCase> { CheckCartIssuesUseCase() }

    factory<GetCheckoutCartUseCase> { GetCheckoutCartUseCase() }
    factory<GetCheckoutDataUseCase> { GetCheckoutDataUseCase() }
    // CheckoutConfirmationViewModel's get() for its order-status use case can be satisfied by this
    // definition.
    factory<GetOrderStatusUseCase> { GetOrderStatusUseCase() }

    // Named arguments keep this call independent of the constructor's parameter order. Each get()
    // is resolved by the parameter's declared type from all loaded modules, and a type with no
    // definition fails when this factory runs, not when the module is loaded. Every null passed
    // here is fixed for every instance this factory creates.
    factory<CheckoutViewModel> {
        CheckoutViewModel(
            checkoutUseCase = get(),
            checkoutRepository = get(),
            authUseCase = get(),
            settingsManager = null,
            getCartUseCase = get(),
            ordersRepository = null,
            razorPayClient = null,
            costEstimate = null,
            invoicingRepository = get(),
            units = null,
            checkoutSource = null,
            applicationRepository = null,
            storeUseCase = get(),
            deliveryMethodsUseCase = get(),
            checkCheckoutUseCase = get(),
            containsHazardousUseCase = null,
            getShippingOptionsUseCase = get(),
            storeAccessUseCase = null,
            getCheckoutStepUseCase = get(),
            getAddressUseCase = null,
            saveAddressUseCase = null,
            getSavedAppAddressUseCase = get(),
            getShippingRateUseCase = get(),
            getPromoUseCase = get(),
            getSavedPaymentUseCase = get(),
            getSavedShippingRateUseCase = get(),
            getSavedDeliveryMethodUseCase = get(),
            getShippingAddressUseCase = get(),
            cartRepository = null,
            getWhenAvailableUseCase = null,
            getPlaceOrderStateUseCase = get(),
            isMarketplaceUseCase = null,
            getDeliveryStepUseCase = get(),
            getCartItemsUseCase = get(),
            cartService = null,
            getPaymentStepUseCase = get(),
            getNextStepUseCase = get(),
            validatePaymentStepUseCase = get(),
            validateDeliveryStepUseCase = get(),
            proofOfRequirementRepository = null,
            deliveryTypeRepository = null,
            checkoutDeliveryRepository = null,
            appScheduledTimeUseCase = null,
            getExceptionMessageUseCase = get(),
            disableNextBtnUseCase = get(),
            isNextBtnDisabledUseCase = get(),
            order = null,
            validateShippingStepUseCase = get(),
            getMinimumPurchaseMessageUseCase = get(),
            storeProductsUseCase = null,
            checkCartIssuesUseCase = get(),
            saveAppAddressUseCase = null,
            paymentRepository = null,
            policyUseCase = null,
            marketplaceSettingsUseCase = null,
            saveDeliveryMethodUseCase = get(),
            containersUseCase = null,
            getAppointmentIssuesUseCase = null,
            containersRepository = null,
            getDiscountUseCase = get(),
            createOrderUseCase = get(),
            getDeliveryAddressUseCase = null,
            userRepository = null,
            getShippingMethodUseCase = null,
            chargesRepository = null,
            scheduledTimeUseCase = null,
            getCartStateUseCase = get(),
            validateCouponStepUseCase = get(),
            getOrderTypeUseCase = null,
            getStoreUseCase = null,
            saveCouponCodeUseCase = get(),
            cartSummaryUseCase = get()
        )
    }
}

/**
 * Returns the one Module held in the private val, so every caller receives the same definitions
 * object rather than a rebuilt one.
 */
fun getFashionCheckoutModule(): Module = fashionCheckoutModule
