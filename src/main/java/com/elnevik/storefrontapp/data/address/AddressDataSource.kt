package com.elnevik.storefrontapp.data.address

import com.elnevik.storefrontapp.data.address.models.Address
import com.elnevik.storefrontapp.data.remote.GenericResponse
import com.elnevik.storefrontapp.data.remote.RepoResponse

interface AddressDataSource {
    /** Deletes [address] and answers with the addresses left. */
    suspend fun deleteAddress(address: Address): RepoResponse<GenericResponse<List<Address>>>
}
