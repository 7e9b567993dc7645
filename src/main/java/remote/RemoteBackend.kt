package remote

import transport.TransportEvent

class RemoteBackend(private val metadata: Map<String, String>) {
    fun decorate(event: TransportEvent): TransportEvent = event.copy(metadata = event.metadata + metadata)
}
