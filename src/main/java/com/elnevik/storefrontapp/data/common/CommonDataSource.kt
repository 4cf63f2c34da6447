package com.elnevik.storefrontapp.data.common

import com.elnevik.storefrontapp.data.remote.GenericResponse
import com.elnevik.storefrontapp.data.remote.RepoResponse

/** Data every screen may need: the rates that turn prices from one currency into another. */
interface CommonDataSource {
    /** The factor that turns an amount in [from] into [to]. */
    suspend fun getCurrencyRate(from: String, to: String): RepoResponse<GenericResponse<Double>>

    suspend fun saveCurrencyRate(from: String, to: String, rate: Double)
}
