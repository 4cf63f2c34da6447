package com.elnevik.storefrontapp.data.address.models

/** One page of addresses; marker asks for the next page and is null on the last one. */
data class AddressListResponse(
    val marker: Int? = null,
    val data: List<Address>? = null
)
