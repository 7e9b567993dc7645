/*
 * Checks ConnectionTracker in two roles on Robolectric. As an HTTP exchange, it is built from a
 * call, a RouteFinder and a StreamCodec that reads a canned response, and the PooledConnection is
 * then inspected for success counts and retirement. As a messaging auto-init tracker, it is built
 * from FirebaseMessaging and an EventBus, and the tests check shared preferences and bus
 * subscribers. The last test drives the singleton's scheduleInit across threads and then drains
 * the main looper.
 */
package app.util

import android.os.Looper
import app.runtime.SharedState
import calls.*
import com.google.firebase.messaging.*
import datacollection.CollectionConfig
import events.EventBus
import http.StreamCodec
import http2.ConnectionShutdownError
import http2.StreamResetError
import java.io.BufferedReader
import java.io.StringReader
import java.net.ProtocolException
import java.util.function.Supplier
import net.RouteFinder
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConnectionTrackerTest {
    /**
     * JUnit makes a new instance for each test method, so failedRoutes starts empty in each test
     * but is shared by every exchange built within that test.
     */
    private val client = HttpClient(SharedState())

    /**
     * Each call builds a new NetworkCall, RouteFinder and PooledConnection. The HTTP/2 tests pass
     * Any() as http2, and the HTTP/1 test leaves it null.
     */
    private fun exchange(response: String, http2: Any? = null) = ConnectionTracker(
        NetworkCall(client), RouteFinder(), StreamCodec(PooledConnection(Route(), http2), BufferedReader(StringReader(response)))
    )

    /**
     * The cast holds only for trackers made by exchange(), whose messaging property is the
     * PooledConnection.
     */
    private val ConnectionTracker.connection get() = messaging as PooledConnection

    @Test
    fun headersAreReadAndABadStatusLineRetiresTheHttp1Route() {
        val tracker = exchange("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\n\r\n")
        val builder = tracker.readResponseHeaders(false)!!
        assertEquals(200, builder.code)
        assertEquals(listOf("Content-Type" to "text/plain"), builder.headers)
        assertSame(tracker, builder.exchange)
        // Completing with the first flag false leaves successCount at 0, and completing with it
        // true raises it to 1.
        tracker.complete(false, true, null)
        assertEquals(0, tracker.connection.successCount)
        tracker.complete(true, false, null)
        assertEquals(1, tracker.connection.successCount)
        // When readResponseHeaders is passed true, a 100 Continue status line yields null instead
        // of a builder.
        assertNull(exchange("HTTP/1.1 100 Continue\r\n\r\n").readResponseHeaders(true))

        val bad = exchange("garbage\r\n")
        // A line that is not a status line throws, and that same exception object ends up as the
        // RouteFinder's only failure. The connection then refuses new exchanges, and its route is
        // added to the client's failed set.
        val error = assertThrows(ProtocolException::class.java) { bad.readResponseHeaders(false) }
        assertSame(error, (bad.callback as RouteFinder).failures.single())
        assertTrue(bad.connection.noNewExchanges)
        assertEquals(setOf(bad.connection.route), client.failedRoutes)
    }

    @Test
    fun http2RefusedStreamIsToleratedOnceAndCancelOnlyOnACanceledCall() {
        val refused = exchange("", Any())
        // The first reset with code 8 leaves the connection usable, and a second reset with code 8
        // retires it.
        refused.trackFailure(StreamResetError(8))
        assertFalse(refused.connection.noNewExchanges)
        refused.trackFailure(StreamResetError(8))
        assertTrue(refused.connection.noNewExchanges)

        val canceled = exchange("", Any())
        (canceled.store as NetworkCall).cancel()
        canceled.trackFailure(StreamResetError(9))
        assertFalse(canceled.connection.noNewExchanges)
        canceled.trackFailure(StreamResetError(2))
        assertTrue(canceled.connection.noNewExchanges)
        // Without a cancel, a reset with code 9 or a ConnectionShutdownError retires a fresh
        // connection at once.
        for (e in listOf(StreamResetError(9), ConnectionShutdownError())) assertTrue(exchange("", Any()).apply { trackFailure(e) }.connection.noNewExchanges)
    }

    @Test
    fun autoInitReadsThePreferenceElseTheDefaultAndSubscribes() {
        val context = RuntimeEnvironment.getApplication()
        val messaging = FirebaseMessaging(FirebaseApp(context, Supplier { CollectionConfig(true) }))
        val bus = EventBus()
        val tracker = ConnectionTracker(messaging, bus)
        // With no stored preference, the value comes from CollectionConfig(true), and the tracker
        // subscribes its callback to the bus.
        assertTrue(tracker.isAutoInitEnabled)
        assertSame(tracker.callback, bus.subscribers.single())

        // commit() writes synchronously, so the next constructor sees false, and that tracker
        // subscribes nothing.
        context.getSharedPreferences("com.google.firebase.messaging", 0).edit().putBoolean("auto_init", false).commit()
        val stored = EventBus()
        assertFalse(ConnectionTracker(messaging, stored).isAutoInitEnabled)
        assertTrue(stored.subscribers.isEmpty())
    }

    @Test
    fun scheduleInitPostsPendingTasksToTheMainThreadThenRearms() {
        val tracker = ConnectionTracker.getInstance()
        var ran = 0
        (tracker.store as HashMap<Any?, Any?>)["task"] = Runnable { ran++ }
        ConnectionTracker.scheduleInit(tracker)
        val end = System.currentTimeMillis() + 5000
        // Polls every 10 ms, for at most 5000 ms, until the background side clears initialized.
        // idle() then runs the Runnable that was posted to the main looper.
        while (tracker.initialized && System.currentTimeMillis() < end) Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, ran)
        assertFalse(tracker.initialized)
    }
}
