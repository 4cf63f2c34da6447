/*
 * Declares the Koin graph the Application starts. appModule binds the context wrapper, the view
 * models, the adapters and the shared basket. appModules lists it with the network, data-source,
 * repository and fashion checkout modules. Each get() is resolved by type from these modules, so
 * every constructor argument needs a matching definition.
 */
package com.elnevik.storefrontapp

import app.checkout.CheckoutSharedViewModel
import app.checkout.fashionCheckoutModule
import addresses.AddressAdapter
import analytics.Analytics
import app.details.DetailsViewModel
import auth.VerifyVerificationCodeViewModel
import d9.AccountEditViewModel
import d9.AccountInfoViewModel
import d9.ChangePasswordViewModel
import profile.UserProfileViewModel
import app.ui.addresses.AddEditAddressViewModel
import app.ui.addresses.AddressViewModel
import app.fashion.home.FashionHomeViewModel
import base.AppContextWrapper
import base.SharedViewModel
import checkout.DeliveryMethodViewModel
import deliverymethod.DeliveryMethodAdapter
import payment.PaymentMethodsViewModel
import b8.FashionBasketViewModel
import basket.BasketModel
import basket.BasketViewModel
import c8.FaCheckoutBasketViewModel
import c8.FashionCartAdapter
import cart.CartAdapter
import cart.CartViewModel
import com.elnevik.storefrontapp.data.common.commonRepositoryModule
import com.elnevik.storefrontapp.data.remote.dataSourceModule
import com.elnevik.storefrontapp.data.remote.networkModule
import fashion.details.FashionDetailsViewModel
import fashion.details.FashionRelatedProductsViewModel
import fashion.orders.FashionOrderHistoryAdapter
import fashion.orders.FashionOrderHistoryViewModel
import na.StandardHomeViewModel
import shopbycategory.OrderStatusAdapter
import za.OrderTrackingAdapter
import za.OrderTrackingViewModel
import shopbycategory.RelatedProductsAdapter
import shopbycategory.ShopByCategoryViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val appModule = module {
    // One wrapper around the application context, shared by every view model that takes it.
    single { AppContextWrapper(androidContext()) }

    // Passes seven arguments, each found by type.
    viewModel { FashionHomeViewModel(get(), get(), get(), get(), get(), get(), get()) }
    viewModel { StandardHomeViewModel(get(), get(), get(), get(), get(), get(), get(), get()) }
    // The one basket every basket and cart screen shows and changes.
    single { BasketModel(get(), get()) }
    // Analytics is a single too, so each SharedViewModel gets the same instance.
    single { Analytics() }
    // viewModel definitions are resolved through the owner's ViewModelStore, so the
    // SharedViewModel is shared only where screens request it from the activity.
    viewModel { SharedViewModel(get(), get(), get(), get()) }
    viewModel { CheckoutSharedViewModel(get(), get(), get(), get(), get()) }
    viewModel { PaymentMethodsViewModel(get(), get()) }
    viewModel { DeliveryMethodViewModel(get(), get(), get()) }
    // factory builds a new adapter on every injection, so two screens never share one adapter's
    // list or click listener.
    factory { DeliveryMethodAdapter() }
    viewModel { AddEditAddressViewModel(get(), get(), get(), get()) }
    viewModel { AddressViewModel(get(), get()) }
    factory { AddressAdapter() }
    viewModel { FashionOrderHistoryViewModel(get(), get(), get(), get()) }
    factory { FashionOrderHistoryAdapter() }
    factory { OrderStatusAdapter() }
    viewModel { OrderTrackingViewModel(get(), get()) }
    factory { OrderTrackingAdapter() }
    viewModel { UserProfileViewModel(get(), get(), get()) }
    viewModel { AccountInfoViewModel(get(), get(), get()) }
    viewModel { AccountEditViewModel(get(), get(), get()) }
    viewModel { ChangePasswordViewModel(get(), get()) }
    viewModel { VerifyVerificationCodeViewModel(get(), get()) }
    viewModel { DetailsViewModel(get(), get(), get(), get(), get()) }
    viewModel { FashionDetailsViewModel(get(), get(), get(), get(), get()) }
    viewModel { FashionRelatedProductsViewModel(get(), get(), get()) }
    viewModel { ShopByCategoryViewModel(get(), get(), get()) }
    factory { RelatedProductsAdapter() }
    viewModel { FashionBasketViewModel(get(), get(), get(), get()) }
    // FaCheckoutBasketViewModel, BasketViewModel and CartViewModel each receive the single
    // BasketModel, so a change made on one screen reaches the cart LiveData of the others.
    viewModel { FaCheckoutBasketViewModel(get(), get()) }
    viewModel { BasketViewModel(get(), get(), get(), get()) }
    viewModel { CartViewModel(get(), get()) }
    // The cart adapters get that same BasketModel, from which they read the cart's currency when
    // binding.
    factory { FashionCartAdapter(get()) }
    factory { CartAdapter(get()) }
}

/** Every module of the app, in the order the Application starts them. */
val appModules = listOf(networkModule, dataSourceModule, commonRepositoryModule, appModule, fashionCheckoutModule)
