/*
 * Holds the backends by name and the event store; SchedulingTask, when run, stores its event under
 * its target's backend name.
 */
package scheduling

import java.util.logging.Logger
import persistence.EventStore
import remote.RemoteBackend
import transport.TransportEvent
import transport.TransportTarget

class EventScheduler(@JvmField val backends: Map<String, RemoteBackend>, @JvmField val guard: EventStore) {
    companion object {
        @JvmField
        val LOGGER: Logger = Logger.getLogger("EventScheduler")
    }
}

/** Persists the event for its target's backend. */
class SchedulingTask(
    private val scheduler: EventScheduler,
    private val target: TransportTarget,
    private val event: TransportEvent,
    kind: Int
) : Runnable {
    override fun run() {
        // The backend name need not be a key of backends, because persist creates its list on
        // first use.
        scheduler.guard.persist(target.backendName, event)
    }
}
