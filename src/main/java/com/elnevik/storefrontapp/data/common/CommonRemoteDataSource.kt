/*
 * Fetches exchange rates from the server. saveCurrencyRate does nothing, so CommonRepository can
 * hold this source and the local one through the same CommonDataSource type.
 */
package com.elnevik.storefrontapp.data.common

import com.elnevik.storefrontapp.data.remote.ApiEndpoints
import com.elnevik.storefrontapp.data.remote.GenericResponse
import com.elnevik.storefrontapp.data.remote.RepoResponse

class CommonRemoteDataSource(
    private val endpoints: ApiEndpoints
) : CommonDataSource {

    override suspend fun getCurrencyRate(from: String, to: String): RepoResponse<GenericResponse<Double>> {
        return try {
            // An exception thrown by the call becomes a RepoResponse built from it rather than
            // escaping.
            RepoResponse.create(endpoints.getCurrencyRate(from, to))
        } catch (e: Exception) {
            RepoResponse.create(e)
        }
    }

    /** The server owns the rates: there is nothing to store on it. */
    override suspend fun saveCurrencyRate(from: String, to: String, rate: Double) {}
}
