package events

import java.util.concurrent.CopyOnWriteArrayList

/** Holds the listeners subscribed to data-collection events. */
class EventBus {
    val subscribers = CopyOnWriteArrayList<Any>()

    fun subscribe(listener: Any) {
        subscribers.add(listener)
    }
}
