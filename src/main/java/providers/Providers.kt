package providers

import deferred.Completer
import inject.ValueProvider

/**
 * A provider whose value comes later: until provided, delegate is UNINITIALIZED and completer
 * waits for it.
 */
class DeferredProvider<T>(var completer: Completer<T>?) : ValueProvider<T> {
    var delegate: Any? = UNINITIALIZED

    @Suppress("UNCHECKED_CAST")
    override fun get(): T = (delegate as ValueProvider<T>).get()

    companion object {
        val UNINITIALIZED = Any()
    }
}

/** Values gathered from providers: providers wait in pending until the values list exists. */
class PendingQueue<T> {
    var values: MutableList<T>? = null
    val pending: MutableList<ValueProvider<T>> = mutableListOf()
}
