package com.elnevik.storefrontapp.data.basket.models

/** The values chosen for one custom field: option ids, or the typed text as the only entry. */
data class CustomFieldsRequest(
    val value: List<String>,
    val id: String
)
