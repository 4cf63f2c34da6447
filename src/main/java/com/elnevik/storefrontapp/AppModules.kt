package com.elnevik.storefrontapp

import app.fashion.home.FashionHomeViewModel
import base.AppContextWrapper
import com.elnevik.storefrontapp.data.common.commonRepositoryModule
import com.elnevik.storefrontapp.data.remote.dataSourceModule
import com.elnevik.storefrontapp.data.remote.networkModule
import na.StandardHomeViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val appModule = module {
    single { AppContextWrapper(androidContext()) }

    viewModel { FashionHomeViewModel(get(), get(), get(), get(), get(), get(), get()) }
    viewModel { StandardHomeViewModel(get(), get(), get(), get(), get(), get(), get(), get()) }
}

/** Every module of the app, in the order the Application starts them. */
val appModules = listOf(networkModule, dataSourceModule, commonRepositoryModule, appModule)
