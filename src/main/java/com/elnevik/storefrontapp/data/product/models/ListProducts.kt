package com.elnevik.storefrontapp.data.product.models

/** One page of products; marker is the next page's marker, null on the last page. */
data class ListProducts(
    val data: List<Product>? = null,
    val marker: Int? = null
)
