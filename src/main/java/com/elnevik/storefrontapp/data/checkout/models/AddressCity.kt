/*
 * A city code and name within an AddressCountry's list.
 */
package com.elnevik.storefrontapp.data.checkout.models

data class AddressCity(
    val code: String? = null,
    val name: String? = null
)
