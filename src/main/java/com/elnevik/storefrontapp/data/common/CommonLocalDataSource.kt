/*
 * Stores each exchange rate as a string under a key built from both currency codes and parses it
 * back when read.
 */
package com.elnevik.storefrontapp.data.common

import android.content.SharedPreferences
import com.elnevik.storefrontapp.data.remote.GenericResponse
import com.elnevik.storefrontapp.data.remote.RepoResponse
import com.elnevik.storefrontapp.data.remote.RepoSuccessResponse

/** The last rates the server gave, kept on the device for when it cannot be reached. */
class CommonLocalDataSource(
    private val preferences: SharedPreferences
) : CommonDataSource {

    override suspend fun getCurrencyRate(from: String, to: String): RepoResponse<GenericResponse<Double>> {
        // A missing key or a string that does not parse as a Double both end here as an error
        // response. That error is built from a NoSuchElementException.
        val rate = preferences.getString(key(from, to), null)?.toDoubleOrNull()
            ?: return RepoResponse.create(NoSuchElementException("No rate kept for $from to $to"))
        return RepoSuccessResponse(GenericResponse(rate))
    }

    override suspend fun saveCurrencyRate(from: String, to: String, rate: Double) {
        preferences.edit().putString(key(from, to), rate.toString()).apply()
    }

    /**
     * For example, USD to JOD is kept under "currency_rate_USD_JOD", and the reverse direction
     * under its own key.
     */
    private fun key(from: String, to: String) = "currency_rate_${from}_$to"
}
