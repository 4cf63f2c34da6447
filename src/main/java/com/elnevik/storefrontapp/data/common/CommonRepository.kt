/*
 * Combines two CommonDataSource instances, a remote one and a local one, behind the same
 * interface.
 */
package com.elnevik.storefrontapp.data.common

import com.elnevik.storefrontapp.data.remote.GenericResponse
import com.elnevik.storefrontapp.data.remote.RepoResponse
import com.elnevik.storefrontapp.data.remote.RepoSuccessResponse

/** Asks the server first and keeps what it answers; falls back to the kept rate when it fails. */
class CommonRepository(
    private val remoteDataSource: CommonDataSource,
    private val localDataSource: CommonDataSource
) : CommonDataSource {

    override suspend fun getCurrencyRate(from: String, to: String): RepoResponse<GenericResponse<Double>> {
        // The remote source is always asked first, even when a kept rate exists.
        val remote = remoteDataSource.getCurrencyRate(from, to)
        if (remote is RepoSuccessResponse) {
            // Every successful server rate overwrites the local copy, so the fallback is the
            // newest rate seen.
            localDataSource.saveCurrencyRate(from, to, remote.body.data)
            return remote
        }
        // If the server fails and 0.71 is kept locally, the local 0.71 is returned. If nothing is
        // kept, the server's error is returned, not the local NoSuchElementException one.
        return localDataSource.getCurrencyRate(from, to).takeIf { it is RepoSuccessResponse } ?: remote
    }

    /**
     * Writes go only to the local source.
     */
    override suspend fun saveCurrencyRate(from: String, to: String, rate: Double) =
        localDataSource.saveCurrencyRate(from, to, rate)
}
