/*
 * Robolectric tests for binder-backed calls made through CompositeHandler, ObjectWrapper and
 * SharedState: notifying a remote update callback, sending one-way billing requests that complete
 * task results, and registering location updates with a fake location service. The location test
 * fills all four SharedState fields by hand before making any call.
 */
package app.runtime

import android.os.Bundle
import app.bridge.CompositeHandler
import app.util.ObjectWrapper
import billing.BillingClientHolder
import billing.BillingServiceProxy
import client.LocationClient
import com.google.android.gms.internal.play_billing.BillingService
import com.google.android.gms.internal.play_billing.f_2
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationService
import listener.HandleKey
import listener.ListenerHandle
import location.FusedCallbackBinder
import location.LocationListenerBinder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import requests.ParcelableRequest
import tasks.TaskResult

@RunWith(RobolectricTestRunner::class)
class BinderCallsTest {
    @Test
    fun updateCallbackIsNotified() {
        var updates = 0
        val callback = remote.UpdateCallback { updates++ }
        // A single notifyCallback call must raise the counter by exactly one.
        CompositeHandler(callback).notifyCallback()
        assertEquals(1, updates)
    }

    @Test
    fun oneWayCallSendsRequestAndCompletesTask() {
        val service = BillingService()
        val client = BillingClientHolder(BillingServiceProxy(service, BillingService.DESCRIPTOR))
        val request = ParcelableRequest(Bundle().apply { putString("k", "v") })
        // Three task results for three calls: two send the bundle with k=v through different
        // wrappers, and one sends a null request, which the service records as null; all three
        // tasks must still complete.
        val results = List(3) { TaskResult() }
        CompositeHandler(request, 15).accept(client, results[0])
        ObjectWrapper(request, 2).accept(client, results[1])
        ObjectWrapper(null, 2).accept(client, results[2])
        assertEquals(listOf("v", "v", null), service.requests.map { it?.getString("k") })
        assertTrue(results.all { it.isDone })
    }

    @Test
    fun locationUpdatesReuseOneListenerAndAreRemoved() {
        val service = LocationService()
        val state = SharedState().apply {
            state = LocationClient(f_2(service, LocationService.DESCRIPTOR))
            readyCalls = HashMap<HandleKey, LocationListenerBinder>()
            pending = HashMap<Any, Any?>()
            runningCalls = HashMap<Any, Any?>()
        }
        val handle = ListenerHandle(HandleKey())
        val callback = FusedCallbackBinder()
        // Two requests with the same handle and callback must leave only one listener at the
        // service, a binder that keeps the handle and maps to the callback.
        repeat(2) { state.requestLocationUpdates(LocationRequest(), handle, callback) }
        val listener = service.listeners.keys.single() as LocationListenerBinder
        assertSame(handle, listener.handle)
        assertSame(callback, service.listeners[listener])
        // Removal unregisters the listener from the service and empties the ready map.
        state.removeAllLocationUpdates()
        assertTrue(service.listeners.isEmpty() && (state.readyCalls as Map<*, *>).isEmpty())
    }
}
