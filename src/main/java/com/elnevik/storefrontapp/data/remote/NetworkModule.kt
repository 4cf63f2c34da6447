/*
 * Builds the network stack with Koin: one Moshi, one SharedPreferences, an OkHttpClient that adds
 * the session token, a Retrofit on the configured base URL, and the ApiEndpoints it creates.
 * dataSourceModule then registers the data sources as singletons around that ApiEndpoints, and
 * gives the store, auth and basket sources the shared SharedPreferences too. Koin resolves each
 * get() by type, so both modules must be loaded together. Each single is built once, on first use,
 * and kept while the Koin container lives.
 */
package com.elnevik.storefrontapp.data.remote

import android.content.Context
import android.content.SharedPreferences
import app.extension.MoshiExtensions
import com.elnevik.storefrontapp.data.address.AddressDataSource
import com.elnevik.storefrontapp.data.address.AddressRemoteDataSource
import com.elnevik.storefrontapp.data.ads.AdsBannerDataSource
import com.elnevik.storefrontapp.data.ads.AdsBannerRemoteDataSource
import com.elnevik.storefrontapp.data.auth.AuthDataSource
import com.elnevik.storefrontapp.data.auth.AuthRemoteDataSource
import com.elnevik.storefrontapp.data.basket.BasketDataSource
import com.elnevik.storefrontapp.data.basket.BasketRemoteDataSource
import com.elnevik.storefrontapp.data.checkout.CheckoutCacheDataSourceImpl
import com.elnevik.storefrontapp.data.checkout.CheckoutDataSource
import com.elnevik.storefrontapp.data.checkout.CheckoutRemoteDataSource
import com.elnevik.storefrontapp.data.checkout.CheckoutRepository
import com.elnevik.storefrontapp.data.ordershistory.OrdersHistoryDataSource
import com.elnevik.storefrontapp.data.ordershistory.OrdersHistoryRemoteDataSource
import com.elnevik.storefrontapp.data.product.ProductDataSource
import com.elnevik.storefrontapp.data.product.ProductRemoteDataSource
import com.elnevik.storefrontapp.data.store.StoreDataSource
import com.elnevik.storefrontapp.data.store.StoreRemoteDataSource
import com.elnevik.storefrontapp.data.trackingorder.TrackingOrderDataSource
import com.elnevik.storefrontapp.data.trackingorder.TrackingOrderRemoteDataSource
import com.makane.superchickenjo.R
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/** Koin property that overrides the base_url string resource (tests and the start set it). */
const val BASE_URL_PROPERTY = "base_url"

val networkModule = module {
    // The converter below receives this same instance through get(), so API bodies are parsed with
    // the Moshi that RepoResponse uses for error bodies.
    single { MoshiExtensions.moshi }

    // One preferences file is shared by the interceptor and by every data source that takes it, so
    // the session token and the branch id both live here.
    single<SharedPreferences> {
        androidContext().getSharedPreferences("storefront", Context.MODE_PRIVATE)
    }

    // Every call carries the session token once the shopper has signed in.
    single {
        // The preferences are fetched once, but the token is read on every request, so signing in
        // or out takes effect on the next call without rebuilding the client.
        val preferences = get<SharedPreferences>()
        OkHttpClient.Builder()
            .addInterceptor { chain ->
                val token = preferences.getString(AuthRemoteDataSource.TOKEN, null)
                // With no token the request goes out untouched; otherwise a copy is sent with an
                // Authorization Bearer header, which replaces any Authorization header already
                // set.
                chain.proceed(
                    if (token == null) chain.request()
                    else chain.request().newBuilder().header("Authorization", "Bearer $token").build()
                )
            }
            .build()
    }

    single {
        // The base_url Koin property wins when set, and the string resource is the fallback.
        // Retrofit rejects a base URL that does not end in a slash, and it resolves the relative
        // paths in ApiEndpoints against this URL.
        Retrofit.Builder()
            .baseUrl(getProperty(BASE_URL_PROPERTY, androidContext().getString(R.string.base_url)))
            .client(get())
            .addConverterFactory(MoshiConverterFactory.create(get()))
            .build()
    }

    single<ApiEndpoints> { get<Retrofit>().create(ApiEndpoints::class.java) }
}

/**
 * Every source is a singleton, so any state a source keeps, such as the store cache, lasts as long
 * as the Koin container.
 */
val dataSourceModule = module {
    single<ProductDataSource> { ProductRemoteDataSource(get()) }
    single<OrdersHistoryDataSource> { OrdersHistoryRemoteDataSource(get()) }
    // Both get() calls resolve by parameter type, giving the ApiEndpoints and the shared
    // SharedPreferences.
    single<StoreDataSource> { StoreRemoteDataSource(get(), get()) }
    single<AuthDataSource> { AuthRemoteDataSource(get(), get()) }
    single<BasketDataSource> { BasketRemoteDataSource(get(), get()) }
    single<AddressDataSource> { AddressRemoteDataSource(get()) }
    single<AdsBannerDataSource> { AdsBannerRemoteDataSource(get()) }
    single<TrackingOrderDataSource> { TrackingOrderRemoteDataSource(get()) }
    // One cache for the whole checkout: every step reads what the others wrote.
    single<CheckoutDataSource> { CheckoutRepository(CheckoutRemoteDataSource(get()), CheckoutCacheDataSourceImpl()) }
}
