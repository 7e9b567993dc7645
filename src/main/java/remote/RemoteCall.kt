package remote

import transport.TransportEvent

/** A call run against a connected service client; it completes the caller's task. */
interface RemoteCall {
    fun accept(client: Any?, completion: Any?)
}

fun interface UpdateCallback {
    fun onUpdate()
}

class RemoteBackend(private val metadata: Map<String, String>) {
    fun decorate(event: TransportEvent): TransportEvent = event.copy(metadata = event.metadata + metadata)
}
