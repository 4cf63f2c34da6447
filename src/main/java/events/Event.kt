package events

/** Something that happened, with what it carries. */
class Event<T>(val payload: T)

fun interface EventListener<T> {
    fun handle(event: Event<T>)
}
