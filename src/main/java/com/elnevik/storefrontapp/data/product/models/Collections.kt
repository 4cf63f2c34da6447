package com.elnevik.storefrontapp.data.product.models

/** A named group of products; type tells where the store shows it ("collection-page", ...). */
data class Collections(
    val products: List<Product>? = null,
    val featured: Boolean = false,
    val slug: String? = null,
    val name: String? = null,
    val type: String? = null,
    val image: String? = null,
    val pk: Int? = null,
    val description: String? = null,
    var selected: Boolean = false
)
