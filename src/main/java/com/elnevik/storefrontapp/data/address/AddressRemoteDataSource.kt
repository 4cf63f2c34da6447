package com.elnevik.storefrontapp.data.address

import com.elnevik.storefrontapp.data.address.models.Address
import com.elnevik.storefrontapp.data.remote.ApiEndpoints
import com.elnevik.storefrontapp.data.remote.GenericResponse
import com.elnevik.storefrontapp.data.remote.RepoResponse

class AddressRemoteDataSource(
    private val endpoints: ApiEndpoints
) : AddressDataSource {

    override suspend fun deleteAddress(address: Address): RepoResponse<GenericResponse<List<Address>>> {
        return try {
            RepoResponse.create(endpoints.deleteAddress(address.id ?: -1))
        } catch (e: Exception) {
            RepoResponse.create(e)
        }
    }
}
