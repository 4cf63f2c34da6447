package com.elnevik.storefrontapp.data.ads

/** The promotion the store shows beside its products. */
data class AdBanner(
    val title: String? = null,
    val image: String? = null
)
