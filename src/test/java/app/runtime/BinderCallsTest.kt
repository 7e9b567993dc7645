package app.runtime

import android.os.Binder
import android.os.Bundle
import android.os.Parcel
import app.bridge.CompositeHandler
import app.util.ObjectWrapper
import billing.BillingClientHolder
import billing.BillingServiceStub
import client.LocationClient
import com.google.android.gms.internal.play_billing.f_2
import com.google.android.gms.location.LocationRequest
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
    /** Records each transaction's code, flags and what [read] takes from it. */
    private class Service(val read: (Parcel) -> Any?) : Binder() {
        val calls = ArrayList<List<Any?>>()

        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            data.enforceInterface("svc")
            calls.add(listOf(code, flags, read(data)))
            reply?.writeNoException()
            return true
        }
    }

    @Test
    fun updateCallbackIsNotified() {
        var updates = 0
        val callback = remote.UpdateCallback { updates++ }
        CompositeHandler(callback).notifyCallback()
        assertEquals(1, updates)
    }

    @Test
    fun oneWayCallSendsRequestAndCompletesTask() {
        val service = Service { if (it.readInt() == 1) it.readBundle(javaClass.classLoader)!!.getString("k") else "none" }
        val client = BillingClientHolder(BillingServiceStub(service, "svc"))
        val request = ParcelableRequest(Bundle().apply { putString("k", "v") })
        val results = List(3) { TaskResult() }
        CompositeHandler(request, 15).accept(client, results[0])
        ObjectWrapper(request, 2).accept(client, results[1])
        ObjectWrapper(null, 2).accept(client, results[2])
        // Transaction 1, one-way, carrying the request (or the null marker).
        assertEquals(listOf(listOf(1, 1, "v"), listOf(1, 1, "v"), listOf(1, 1, "none")), service.calls)
        assertTrue(results.all { it.isDone })
    }

    @Test
    fun locationUpdatesReuseOneListenerAndAreRemoved() {
        // Reads the sent object's fields by id: 1 the op, 3 the listener, 6 the callback.
        val service = Service { p ->
            repeat(3) { p.readInt() }
            val fields = HashMap<Int, Any?>()
            while (p.dataAvail() > 0) {
                val header = p.readInt()
                val size = if (header ushr 16 == 0xFFFF) p.readInt() else header ushr 16
                val start = p.dataPosition()
                val id = header and 0xFFFF
                fields[id] = if (id == 1) p.readInt() else if (id == 2) null else p.readStrongBinder()
                p.setDataPosition(start + size)
            }
            listOf(fields[1], fields[3], fields[6])
        }
        val state = SharedState().apply {
            state = LocationClient(f_2(service, "svc"))
            readyCalls = HashMap<HandleKey, LocationListenerBinder>()
            pending = HashMap<Any, Any?>()
            runningCalls = HashMap<Any, Any?>()
        }
        val handle = ListenerHandle(HandleKey())
        val callback = FusedCallbackBinder()
        repeat(2) { state.requestLocationUpdates(LocationRequest(), handle, callback) }
        state.removeAllLocationUpdates()

        val listener = (service.calls[0][2] as List<*>)[1] as LocationListenerBinder
        assertSame(handle, listener.handle)
        val added = listOf(59, 0, listOf(1, listener, callback))
        assertEquals(listOf(added, added, listOf(59, 0, listOf(2, listener, null))), service.calls)
        assertTrue((state.readyCalls as Map<*, *>).isEmpty())
    }
}
