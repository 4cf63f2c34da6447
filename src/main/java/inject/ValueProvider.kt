package inject

/** Gives a value when asked. */
fun interface ValueProvider<T> {
    fun get(): T
}
