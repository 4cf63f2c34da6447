package app.checkout

import checkout.confirm.CheckoutBasketAdapter
import checkout.confirm.CheckoutConfirmationViewModel
import order.customfields.OrderCustomFieldsViewModel
import delivery.FaCheckoutDeliveryViewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Every binding in this module is a factory, so each get() builds a new instance. The state the
 * checkout steps share is not kept here: it lives in the one CheckoutDataSource (a single of the
 * data source module), which every use case reads and writes. Declaration order inside the block
 * does not matter, because get() is resolved only when a factory runs.
 */
val fashionCheckoutModule: Module = module {
    // Each adapter starts with an empty basket; its items are never supplied through injection
    // here.
    factory<CheckoutBasketAdapter> {
        CheckoutBasketAdapter(
            basketItems = emptyList(),
            basketModel = get()
        )
    }

    factory<CheckoutConfirmationViewModel> {
        CheckoutConfirmationViewModel(get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get())
    }
    factory<OrderCustomFieldsViewModel> {
        OrderCustomFieldsViewModel(get(), get(), get(), get(), get())
    }

    factory<FaCheckoutDeliveryViewModel> {
        FaCheckoutDeliveryViewModel(get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get())
    }

    // The use cases the factory objects build.
    factory(definition = ProfileUseCaseFactory)
    factory(definition = StoreInfoUseCaseFactory)
    factory(definition = GetMinimumPurchaseMessageUseCaseFactory)
    factory(definition = DeliveryMethodsUseCaseFactory)
    factory(definition = SaveCouponCodeUseCaseFactory)
    factory(definition = CreateOrderUseCaseFactory)
    factory(definition = PlaceOrderUseCaseFactory)
    factory(definition = StoreAccessFactory)
    factory<OrderValidator> { OrderValidator(get()) }

    factory<SetNextStepUseCase> { SetNextStepUseCase(get()) }
    factory<GetSavedDeliveryMethodUseCase> { GetSavedDeliveryMethodUseCase(get()) }
    factory<SaveDeliveryMethodUseCase> { SaveDeliveryMethodUseCase(get()) }
    factory<ClearCacheUseCase> { ClearCacheUseCase(get()) }
    factory<GetShippingRateUseCase> { GetShippingRateUseCase(get(), get(), get()) }
    factory<GetSavedAppAddressUseCase> { GetSavedAppAddressUseCase(get()) }
    factory<GetSavedShippingRateUseCase> { GetSavedShippingRateUseCase(get()) }
    factory<GetCartChangesUseCase> { GetCartChangesUseCase(get()) }
    factory<IsNextBtnDisabledUseCase> { IsNextBtnDisabledUseCase(get()) }
    factory<DisableNextBtnUseCase> { DisableNextBtnUseCase(get()) }
    factory<SaveShippingRateUseCase> { SaveShippingRateUseCase(get()) }
    factory<GetNextStepUseCase> { GetNextStepUseCase(get()) }
    factory<ValidateDeliveryStepUseCase> { ValidateDeliveryStepUseCase(get(), get()) }
    factory<GetExceptionMessageUseCase> { GetExceptionMessageUseCase(get()) }
    factory<CheckCartIssuesUseCase> { CheckCartIssuesUseCase(get(), get()) }
    factory<GetCachedPaymentMethodUseCase> { GetCachedPaymentMethodUseCase(get()) }
    factory<GetOrderCustomFieldsUseCase> { GetOrderCustomFieldsUseCase(get()) }
    factory<SaveOrderCustomFieldsUseCase> { SaveOrderCustomFieldsUseCase(get()) }

    // Each get() is resolved by the parameter's declared type from all loaded modules, and a type
    // with no definition fails when this factory runs, not when the module is loaded.
    factory<CheckoutViewModel> {
        CheckoutViewModel(get(), get(), get(), get(), get(), get())
    }
}
