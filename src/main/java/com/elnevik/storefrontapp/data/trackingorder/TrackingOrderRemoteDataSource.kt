/*
 * Fetches the shopper's latest order and turns both HTTP results and thrown exceptions into a
 * RepoResponse, so callers get a value in every case.
 */
package com.elnevik.storefrontapp.data.trackingorder

import com.elnevik.storefrontapp.data.remote.ApiEndpoints
import com.elnevik.storefrontapp.data.remote.GenericResponse
import com.elnevik.storefrontapp.data.remote.RepoResponse

class TrackingOrderRemoteDataSource(
    private val endpoints: ApiEndpoints
) : TrackingOrderDataSource {

    override suspend fun getLastOrder(): RepoResponse<GenericResponse<LastOrderResponse>> {
        return try {
            // A non-2xx reply, such as 401 for a guest, is handled by RepoResponse.create; a
            // failed connection or an unparsable body throws instead and is caught below.
            RepoResponse.create(endpoints.getLastOrder())
        } catch (e: Exception) {
            RepoResponse.create(e)
        }
    }
}
