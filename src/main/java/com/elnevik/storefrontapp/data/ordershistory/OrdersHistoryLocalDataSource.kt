/*
 * Local counterpart of the order-history source: it has the same three calls with the same
 * signatures and takes no constructor dependencies.
 */
package com.elnevik.storefrontapp.data.ordershistory

import com.elnevik.storefrontapp.data.ordershistory.models.OrderHistoryResponse
import com.elnevik.storefrontapp.data.ordershistory.models.ReorderRequest
import com.elnevik.storefrontapp.data.ordershistory.models.ReorderResponse
import com.elnevik.storefrontapp.data.remote.GenericResponse
import com.elnevik.storefrontapp.data.remote.RepoResponse

class OrdersHistoryLocalDataSource: OrdersHistoryDataSource {
    override suspend fun getOrderHistoryWithFilter(
        pageSize: Int,
        marker: Int?
    ): RepoResponse<GenericResponse<OrderHistoryResponse>> {
        TODO()
    }

    override suspend fun getOrdersHistory(
        pageSize: Int,
        marker: Int?
    ): RepoResponse<GenericResponse<OrderHistoryResponse>> {
        TODO("Not yet implemented")
    }

    override suspend fun reorder(reorderRequest: ReorderRequest): RepoResponse<GenericResponse<ReorderResponse>> {
        TODO("Not yet implemented")
    }
}
