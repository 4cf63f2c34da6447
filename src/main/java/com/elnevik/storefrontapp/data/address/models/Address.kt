package com.elnevik.storefrontapp.data.address.models

import app.extension.JsonParcelable

/** A saved address of the shopper; id is null until the server stores it. */
data class Address(
    val cityCode: String? = null,
    val countryCode: String? = null,
    val email: String? = null,
    val addressLine1: String? = null,
    val addressLine2: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val zipCode: String? = null,
    val phone: String? = null,
    val id: Int? = null,
    val countryName: String? = null,
    val cityName: String? = null,
    var isSelected: Boolean = false
) : JsonParcelable() {
    companion object CREATOR : JsonParcelable.Creator<Address>(Address::class.java)
}
