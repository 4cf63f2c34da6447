package deferred

import inject.ValueProvider

/** What waits for a deferred provider's value; it is handed over once, when the value is provided. */
interface Completer<T> {
    fun complete(provider: ValueProvider<T>)
}
