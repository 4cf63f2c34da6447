package wb

import rb.Notifier
import yb.Cache

/** What a data adapter keeps for its view: the cache and the notifier that holds the model. */
class ViewState {
    @JvmField
    var cache: Cache? = null

    @JvmField
    var notifier: Notifier? = null
}
