package com.elnevik.storefrontapp.data.basket.models

/**
 * Adds product_pk to a cart with its custom fields. key names the cart line it replaces when a
 * cart item is being edited; addons are extra product pks bought with it.
 */
data class AddToCartRequest(
    val branch_pk: String?,
    val product_pk: Int,
    val quantity: Int,
    val addons: List<Int> = emptyList(),
    val custom_fields: List<CustomFieldsRequest>,
    val key: String? = null
)
