/*
 * Fetches the banner from ApiEndpoints and turns a thrown Exception into an error RepoResponse, so
 * it does not propagate to the caller.
 */
package com.elnevik.storefrontapp.data.ads

import com.elnevik.storefrontapp.data.remote.ApiEndpoints
import com.elnevik.storefrontapp.data.remote.GenericResponse
import com.elnevik.storefrontapp.data.remote.RepoResponse

class AdsBannerRemoteDataSource(
    private val endpoints: ApiEndpoints
) : AdsBannerDataSource {

    override suspend fun getAdsBanner(): RepoResponse<GenericResponse<AdBanner>> {
        return try {
            RepoResponse.create(endpoints.getAdsBanner())
        } catch (e: Exception) {
            RepoResponse.create(e)
        }
    }
}
