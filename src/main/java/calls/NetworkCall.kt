package calls

import app.runtime.SharedState
import app.util.ConnectionTracker
import java.io.IOException
import java.util.Collections
import java.util.LinkedHashSet
import java.util.concurrent.atomic.AtomicInteger

class HttpClient(val dispatcher: SharedState) {
    /** Routes that failed to connect, for later connections to avoid. */
    val failedRoutes: MutableSet<Route> = Collections.synchronizedSet(LinkedHashSet())
}

class Route

interface Callback {
    fun onResponse(call: NetworkCall)

    fun onFailure(call: NetworkCall, e: IOException)
}

class NetworkCall(val client: HttpClient) {
    @Volatile
    var canceled = false
    var failure: IOException? = null
    private var requestOpen = true
    private var responseOpen = true

    fun cancel() {
        canceled = true
    }

    /** Marks the exchange's request and/or response body done; once both are, a clean exchange counts as a success. */
    @Synchronized
    fun messageDone(exchange: ConnectionTracker, requestDone: Boolean, responseDone: Boolean, e: IOException?): IOException? {
        val open = requestOpen || responseOpen
        if (requestDone) requestOpen = false
        if (responseDone) responseOpen = false
        if (e != null) failure = e
        if (open && !requestOpen && !responseOpen && failure == null) {
            val connection = exchange.messaging as PooledConnection
            synchronized(connection) { connection.successCount++ }
        }
        return e
    }

    @Synchronized
    fun releaseWithFailure(e: IOException) {
        requestOpen = false
        responseOpen = false
        failure = e
    }
}

/** An enqueued call; hostCallCount is shared by all calls to one host. */
class QueuedCall(val parent: NetworkCall, val callback: Callback, val hostCallCount: AtomicInteger) : Runnable {
    override fun run() {
        try {
            if (parent.canceled) {
                callback.onFailure(parent, IOException("Canceled"))
            } else {
                callback.onResponse(parent)
            }
        } finally {
            parent.client.dispatcher.finishAsyncCall(this)
        }
    }
}

/** A pooled connection; http2Connection is null on HTTP/1.x. */
class PooledConnection(val route: Route, val http2Connection: Any? = null) {
    var refusedStreamCount = 0
    var noNewExchanges = false
    var routeFailureCount = 0
    var successCount = 0

    companion object {
        @JvmStatic
        fun connectFailed(client: HttpClient, route: Route, failure: IOException) {
            client.failedRoutes.add(route)
        }
    }
}
