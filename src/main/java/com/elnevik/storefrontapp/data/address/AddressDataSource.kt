package com.elnevik.storefrontapp.data.address

import com.elnevik.storefrontapp.data.address.models.Address
import com.elnevik.storefrontapp.data.address.models.AddressListResponse
import com.elnevik.storefrontapp.data.remote.GenericResponse
import com.elnevik.storefrontapp.data.remote.RepoResponse

interface AddressDataSource {
    /** Deletes [address] and answers with the addresses left. */
    suspend fun deleteAddress(address: Address): RepoResponse<GenericResponse<List<Address>>>

    /** A page of the shopper's addresses, newest first. */
    suspend fun getAddresses(pageSize: Int, marker: Int?): RepoResponse<GenericResponse<AddressListResponse>>

    /** Stores a new address and answers with it as stored. */
    suspend fun addAddress(address: Address): RepoResponse<GenericResponse<Address>>

    /** Replaces the address with [address]'s id and answers with it as stored. */
    suspend fun editAddress(address: Address): RepoResponse<GenericResponse<Address>>
}
