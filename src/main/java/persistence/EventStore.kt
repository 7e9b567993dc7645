package persistence

import transport.TransportEvent

/** In-memory store of the events waiting for upload, per backend. */
class EventStore {
    @JvmField val events = HashMap<String, MutableList<TransportEvent>>()

    fun runGuarded(task: Runnable) = synchronized(this) { task.run() }

    fun persist(backendName: String, event: TransportEvent) {
        events.getOrPut(backendName) { ArrayList() }.add(event)
    }
}
