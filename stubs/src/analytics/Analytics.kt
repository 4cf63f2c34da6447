// Stand-in for an analytics service, which is not rebuilt here: it records the events the app
// logs, in order, and sends them nowhere.
package analytics

class Analytics {
    val events = mutableListOf<String>()

    fun logEvent(name: String) {
        events.add(name)
    }
}
