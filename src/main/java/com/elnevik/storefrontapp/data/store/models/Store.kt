package com.elnevik.storefrontapp.data.store.models

/** The store as the current branch shows it; prices and the minimum order are in currency. */
data class Store(
    val name: String? = null,
    val storeMode: EnumStoreMode? = null,
    val storeTheme: EnumStoreTheme? = null,
    val currency: String? = null,
    val minimumOrder: Double? = null,
    val staticPages: List<StaticPage>? = null,
    val shopperExperience: StoreShopperExperience? = null,
    val branches: List<Branch>? = null
)

enum class EnumStoreMode { STANDARD, FLAT }

enum class EnumStoreTheme { STANDARD, FASHION }

/** A page of the store's site; companyLink pages are the store's own terms and policies. */
data class StaticPage(
    val title: String? = null,
    val url: String? = null,
    val showInCheckout: Boolean? = null,
    val companyLink: Boolean? = null
)

data class StoreShopperExperience(val mandatoryFields: MandatoryFields? = null) {
    /** Which address fields the store requires; null means required. */
    data class MandatoryFields(val email: Boolean? = null, val postcode: Boolean? = null)
}

data class Branch(val id: String, val name: String? = null)
