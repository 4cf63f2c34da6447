/*
 * Implements AddressDataSource over ApiEndpoints. Each method makes one endpoint call and wraps
 * its result with RepoResponse.create. Any Exception the call throws is wrapped by the other
 * create overload, so callers receive a response instead of a throw.
 */
package com.elnevik.storefrontapp.data.address

import com.elnevik.storefrontapp.data.address.models.Address
import com.elnevik.storefrontapp.data.address.models.AddressListResponse
import com.elnevik.storefrontapp.data.remote.ApiEndpoints
import com.elnevik.storefrontapp.data.remote.GenericResponse
import com.elnevik.storefrontapp.data.remote.RepoResponse

class AddressRemoteDataSource(
    private val endpoints: ApiEndpoints
) : AddressDataSource {

    override suspend fun deleteAddress(address: Address): RepoResponse<GenericResponse<List<Address>>> {
        return try {
            // An address without an id is sent as -1; for example, deleting a never-stored Address
            // calls deleteAddress(-1).
            RepoResponse.create(endpoints.deleteAddress(address.id ?: -1))
        } catch (e: Exception) {
            RepoResponse.create(e)
        }
    }

    override suspend fun getAddresses(pageSize: Int, marker: Int?): RepoResponse<GenericResponse<AddressListResponse>> {
        return try {
            RepoResponse.create(endpoints.getAddresses(pageSize, marker))
        } catch (e: Exception) {
            RepoResponse.create(e)
        }
    }

    override suspend fun addAddress(address: Address): RepoResponse<GenericResponse<Address>> {
        return try {
            RepoResponse.create(endpoints.addAddress(address))
        } catch (e: Exception) {
            RepoResponse.create(e)
        }
    }

    override suspend fun editAddress(address: Address): RepoResponse<GenericResponse<Address>> {
        return try {
            // The id goes as its own argument and the whole address as the second one; a null id
            // becomes -1, as in deleteAddress.
            RepoResponse.create(endpoints.editAddress(address.id ?: -1, address))
        } catch (e: Exception) {
            RepoResponse.create(e)
        }
    }
}
