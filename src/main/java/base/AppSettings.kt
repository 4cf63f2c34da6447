package base

import com.elnevik.storefrontapp.data.store.models.Store

/** How the current store presents itself, for layouts that show it. */
class AppSettings(private val store: Store?) {
    data class Config(val storeName: String?)

    fun getConfig() = Config(store?.name)
}
