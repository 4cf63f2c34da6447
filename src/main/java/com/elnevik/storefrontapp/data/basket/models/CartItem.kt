package com.elnevik.storefrontapp.data.basket.models

import app.extension.JsonParcelable
import com.elnevik.storefrontapp.data.product.models.CustomField
import com.elnevik.storefrontapp.data.product.models.Product

/** One line of a cart: key names it in the cart, product is the variant bought. */
data class CartItem(
    val key: String,
    val quantity: Int? = null,
    val product: Product? = null,
    val customFields: List<CustomField>? = null,
    val lineTotal: Double? = null
) : JsonParcelable() {
    companion object CREATOR : JsonParcelable.Creator<CartItem>(CartItem::class.java)
}
