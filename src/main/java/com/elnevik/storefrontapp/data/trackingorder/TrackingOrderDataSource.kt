package com.elnevik.storefrontapp.data.trackingorder

import com.elnevik.storefrontapp.data.remote.GenericResponse
import com.elnevik.storefrontapp.data.remote.RepoResponse

interface TrackingOrderDataSource {
    /** The signed-in shopper's latest order; UnauthorizedException for a guest. */
    suspend fun getLastOrder(): RepoResponse<GenericResponse<LastOrderResponse>>
}
