package com.elnevik.storefrontapp.data.product.models

/**
 * A choice the shopper makes for a product or an order: free text, a date, or options. value holds
 * what the cart already has (option ids or text), userValue what the shopper typed or picked.
 */
data class CustomField(
    val id: String? = null,
    val name: String? = null,
    val enumFieldsType: EnumCustomFields? = null,
    val options: List<Option>? = null,
    var value: List<String>? = null,
    var userValue: String? = null,
    var flatPrice: Double? = null,
    val required: Boolean? = null,
    val enabled: Boolean? = null,
    val minSelectionNum: Int? = null,
    val maxSelectionNum: Int? = null
)

data class Option(
    val id: String? = null,
    val name: String? = null,
    var price: Double? = null,
    var isSelected: Boolean = false,
    val enabled: Boolean? = null
)

enum class EnumCustomFields {
    UI_TEXT,
    UI_DATE,
    UI_CHECKBOX,
    UI_DROPDOWN,
    UI_RADIO
}
