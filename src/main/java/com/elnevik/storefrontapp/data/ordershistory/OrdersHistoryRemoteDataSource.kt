/*
 * Sends each order-history call to the matching ApiEndpoints method and wraps the result with
 * RepoResponse.create. An Exception thrown by the endpoint call goes to the exception overload of
 * create, so callers get a RepoResponse value instead of a throw.
 */
package com.elnevik.storefrontapp.data.ordershistory

import com.elnevik.storefrontapp.data.ordershistory.models.OrderHistoryResponse
import com.elnevik.storefrontapp.data.ordershistory.models.ReorderRequest
import com.elnevik.storefrontapp.data.ordershistory.models.ReorderResponse
import com.elnevik.storefrontapp.data.remote.ApiEndpoints
import com.elnevik.storefrontapp.data.remote.GenericResponse
import com.elnevik.storefrontapp.data.remote.RepoResponse

class OrdersHistoryRemoteDataSource(
    private val endpoints: ApiEndpoints
) : OrdersHistoryDataSource {

    override suspend fun getOrderHistoryWithFilter(
        pageSize: Int,
        marker: Int?
    ): RepoResponse<GenericResponse<OrderHistoryResponse>> {
        // The try covers the suspend endpoint call, so an Exception raised while it runs does not
        // propagate. Throwables that are not Exceptions are not caught.
        return try {
            RepoResponse.create(
                endpoints.getOrdersHistoryWithFilter(
                    pageSize,
                    marker
                )
            )
        } catch (e: Exception) {
            RepoResponse.create(e)
        }
    }

    override suspend fun getOrdersHistory(
        pageSize: Int,
        marker: Int?
    ): RepoResponse<GenericResponse<OrderHistoryResponse>> {
        return try {
            // The unfiltered endpoint follows the same pattern, and its arguments are forwarded
            // unchanged.
            RepoResponse.create(endpoints.getOrdersHistory(pageSize, marker))
        } catch (e: Exception) {
            RepoResponse.create(e)
        }
    }

    override suspend fun reorder(reorderRequest: ReorderRequest): RepoResponse<GenericResponse<ReorderResponse>> {
        return try {
            // The request object is sent as is, with no checks made here.
            RepoResponse.create(endpoints.reorder(reorderRequest))
        } catch (e: Exception) {
            RepoResponse.create(e)
        }
    }
}
