package rb

import sb.Renderer
import yb.Cache

/** Holds the model shown from a cache; the invalidator is what redraws when it changes. */
class Notifier(val cache: Cache, val invalidator: Renderer.Invalidator) {
    @JvmField
    var model: tb.DataModel? = null
}
