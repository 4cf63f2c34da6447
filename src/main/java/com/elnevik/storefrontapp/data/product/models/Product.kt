package com.elnevik.storefrontapp.data.product.models

/**
 * A product, or one variant of it (variants carry their parent's pk in parent_pk). Prices are
 * sent in the store's base currency; newCurrency names the currency they were last converted to.
 */
data class Product(
    val pk: Int? = null,
    val parent_pk: Int? = null,
    val name: String? = null,
    var price: Price? = null,
    var promotions: Promotion? = null,
    var promotionsPrice: String? = null,
    val variants: List<Product?>? = null,
    val trackQuantity: Boolean? = null,
    val quantity: Int? = null,
    val customFields: MutableList<CustomField>? = null
)

data class Price(
    var value: String? = null,
    var currency: String? = null,
    var finalCurrency: String? = null,
    var newCurrency: String? = null
) {
    fun getAmount(): Double? = value?.toDoubleOrNull()
}

data class Promotion(
    var new_price: String? = null
) {
    fun getNewPrice(): Double? = new_price?.toDoubleOrNull()
}
