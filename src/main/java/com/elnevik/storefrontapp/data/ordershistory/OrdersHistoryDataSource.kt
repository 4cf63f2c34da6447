/*
 * Contract for order-history data: two paged history queries that take a page size and an optional
 * marker, and a reorder call, each returning a RepoResponse around a GenericResponse.
 */
package com.elnevik.storefrontapp.data.ordershistory

import com.elnevik.storefrontapp.data.ordershistory.models.OrderHistoryResponse
import com.elnevik.storefrontapp.data.ordershistory.models.ReorderRequest
import com.elnevik.storefrontapp.data.ordershistory.models.ReorderResponse
import com.elnevik.storefrontapp.data.remote.GenericResponse
import com.elnevik.storefrontapp.data.remote.RepoResponse

interface OrdersHistoryDataSource {

    /**
     * The remote implementation passes pageSize and marker unchanged to the filtered history
     * endpoint, and a null marker is passed as null.
     */
    suspend fun getOrderHistoryWithFilter(
        pageSize: Int,
        marker: Int?
    ): RepoResponse<GenericResponse<OrderHistoryResponse>>

    suspend fun getOrdersHistory(
        pageSize: Int,
        marker: Int?
    ): RepoResponse<GenericResponse<OrderHistoryResponse>>

    suspend fun reorder(
        reorderRequest: ReorderRequest
    ): RepoResponse<GenericResponse<ReorderResponse>>
}
