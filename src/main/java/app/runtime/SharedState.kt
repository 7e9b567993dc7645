/*
 * Holds four untyped slots that each method reads as a different role: Room access to SystemIdInfo
 * rows, a queue of calls started on a thread pool, an EGL display, context and surface, location
 * listener registration, and a replay folder. Each method casts the slots to the types its role
 * needs, so the slots must first be filled to match, by a constructor or by direct assignment,
 * since the no-argument constructor leaves all four null. In the call role, finishCall and
 * finishAsyncCall free a slot and then run promoteCalls, which moves waiting calls from readyCalls
 * into runningCalls.
 */
package app.runtime

import android.database.Cursor
import android.opengl.EGL14
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.view.Surface

import androidx.room.m_2
import androidx.work.impl.WorkDatabase_Impl

import binder.ListenerInterface
import binder.ListenerProxy

import calls.NetworkCall
import calls.QueuedCall

import client.LocationClient

import com.bumptech.glide.d_2
import com.google.android.gms.internal.play_billing.f_2
import com.google.android.gms.location.LocationRequest

import http.HttpUtil
import http.NamedThreadFactory

import listener.HandleKey
import listener.ListenerHandle

import location.FusedCallback
import location.FusedCallbackBinder
import location.FusedCallbackProxy
import location.LocationListenerBinder
import location.LocationRequestWrapper

import model.EntityAdapter
import model.SharedStatement
import model.SystemIdDao
import model.SystemIdRecord
import model.WorkDao
import model.WorkSpecRef

import parcel.ParcelWriter

import replay.ReplayRecorder

import java.io.File
import java.io.InterruptedIOException
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import javax.crypto.Cipher

class SharedState : SystemIdDao, WorkDao {
    /**
     * Depending on role this slot holds the database, the replay recorder, the lazily built
     * executor, the EGL display or the location client.
     */
    var state: Any? = null
    var readyCalls: Any? = null
    var runningCalls: Any? = null
    var pending: Any? = null

    constructor(database: WorkDatabase_Impl, flag: Int) {
        // A flag of 7 picks adapter and statement variants 4, 2 and 3; any other value, including
        // 0, picks 2, 0 and 1.
        if (flag == 7) {
            state = database
            readyCalls = EntityAdapter(database, 4)
            runningCalls = SharedStatement(database, 2)
            pending = SharedStatement(database, 3)
        } else {
            state = database
            readyCalls = EntityAdapter(database, 2)
            runningCalls = SharedStatement(database, 0)
            pending = SharedStatement(database, 1)
        }
    }

    constructor(cipher: Cipher) {
        // Only readyCalls is set here; the other three slots stay null.
        readyCalls = cipher
    }

    constructor()

    /**
     * Cancels under this object's lock, so neither deque can change while they are walked; waiting
     * and running calls are cancelled through their parent, pending entries directly.
     */
    @Synchronized
    fun cancelAll() {
        for (call in readyCalls as ArrayDeque<QueuedCall>) {
            call.parent.cancel()
        }
        for (call in runningCalls as ArrayDeque<QueuedCall>) {
            call.parent.cancel()
        }
        for (handle in pending as ArrayDeque<NetworkCall>) {
            handle.cancel()
        }
    }

    /**
     * Each step has its own try, so a failed delete is logged and the folder is still recreated;
     * no error escapes this method.
     */
    fun resetStorage() {
        val folder = readyCalls as File
        try {
            if (folder.exists()) {
                folder.deleteRecursively()
            }
        } catch (e: Throwable) {
            (state as ReplayRecorder).logger.log("Error deleting replay buffer directory: $e")
        }

        try {
            (readyCalls as File).mkdirs()
        } catch (e: Throwable) {
            (state as ReplayRecorder).logger.log("Error trying to create replay buffer folder: $e")
        }

        // Clears the list under the same lock on pending that runningCallsCount takes to read its
        // size.
        synchronized(pending!!) {
            (runningCalls as ArrayList<*>).clear()
        }
    }

    /**
     * Throws AssertionError when the item is absent, for example if the same call is finished
     * twice; promoteCalls then runs after the lock is released and takes the lock again itself.
     */
    fun finishCall(deque: ArrayDeque<Any>, item: Any) {
        synchronized(this) {
            if (!deque.remove(item)) {
                throw AssertionError("Call wasn't in-flight!")
            }
        }
        promoteCalls()
    }

    fun finishAsyncCall(call: QueuedCall) {
        // The host count drops before the call leaves runningCalls, so promoteCalls sees both
        // freed slots.
        call.hostCallCount.decrementAndGet()
        finishCall(runningCalls as ArrayDeque<Any>, call)
    }

    fun runningCallsCount(): Int {
        synchronized(pending!!) {
            return (runningCalls as ArrayList<*>).size
        }
    }

    /**
     * Reads only the first matching row and returns null when there is none; a null work spec id
     * takes its own binding branch.
     */
    override fun getSystemIdInfo(id: WorkSpecRef): SystemIdRecord? {
        val workSpecId = id.workSpecId
        val generation = id.generation
        val database = state as WorkDatabase_Impl
        val statement = m_2.a(2, "SELECT * FROM SystemIdInfo WHERE work_spec_id=? AND generation=?")
        if (workSpecId == null) {
            statement.a0(1)
        } else {
            statement.m(1, workSpecId)
        }
        statement.D(2, generation.toLong())

        database.assertNotSuspendingTransaction()

        var info: SystemIdRecord? = null
        val cursor: Cursor = database.query(statement, null)
        try {
            // Column positions are looked up by name, so the read does not depend on column order
            // in the table.
            val keyIndex = d_2.s(cursor, "work_spec_id")
            val generationIndex = d_2.s(cursor, "generation")
            val systemIdIndex = d_2.s(cursor, "system_id")

            if (cursor.moveToFirst()) {
                // A NULL work_spec_id column yields a null id in the record.
                val storedWorkSpecId = if (cursor.isNull(keyIndex)) null else cursor.getString(keyIndex)
                val storedGeneration = cursor.getInt(generationIndex)
                val systemId = cursor.getInt(systemIdIndex)
                info = SystemIdRecord(storedWorkSpecId, storedGeneration, systemId)
            }
        } finally {
            cursor.close()
            statement.b()
        }
        return info
    }

    override fun insertSystemIdInfo(info: SystemIdRecord) {
        val database = state as WorkDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            (readyCalls as EntityAdapter).insert(info)
            // This line is reached only if insert returns normally; otherwise endTransaction
            // closes the transaction without marking it successful.
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    fun makeCurrent() {
        val display = state as EGLDisplay?
        val surface = runningCalls as EGLSurface?
        if (!EGL14.eglMakeCurrent(display, surface, surface, readyCalls as EGLContext?)) {
            throw RuntimeException("eglMakeCurrent failed")
        }
    }

    fun makeNoneCurrent() {
        if (!EGL14.eglMakeCurrent(state as EGLDisplay?, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)) {
            throw RuntimeException("eglMakeCurrent failed")
        }
    }

    companion object {
        @JvmStatic
        fun checkEglError(message: String) {
            val error = EGL14.eglGetError()
            if (error != EGL14.EGL_SUCCESS) {
                // For example, an error value of 255 produces the message suffix ": EGL error:
                // 0xff".
                throw RuntimeException(message + ": EGL error: 0x" + Integer.toHexString(error))
            }
        }
    }

    /**
     * Candidates are chosen under the lock, but submission to the executor happens after it is
     * released.
     */
    fun promoteCalls() {
        val executableCalls = ArrayList<QueuedCall>()
        synchronized(this) {
            val iterator = (readyCalls as ArrayDeque<QueuedCall>).iterator()
            while (iterator.hasNext()) {
                val call = iterator.next()
                // At most 64 running calls overall and 5 per host
                if ((runningCalls as ArrayDeque<*>).size >= 64) {
                    break
                }
                if (call.hostCallCount.get() < 5) {
                    iterator.remove()
                    call.hostCallCount.incrementAndGet()
                    executableCalls.add(call)
                    (runningCalls as ArrayDeque<QueuedCall>).add(call)
                }
            }
            synchronized(this) {
                (runningCalls as ArrayDeque<*>).size
                (pending as ArrayDeque<*>).size
            }
        }

        for (i in 0 until executableCalls.size) {
            val call = executableCalls[i]
            val executor = synchronized(this) {
                if (state == null) {
                    // The pool has no core threads, no practical thread limit and a synchronous
                    // hand-off queue, so every submitted call is passed straight to a thread; idle
                    // threads end after 60 seconds.
                    state = ThreadPoolExecutor(
                        0, Int.MAX_VALUE, 60L, TimeUnit.SECONDS,
                        SynchronousQueue<Runnable>(), NamedThreadFactory(HttpUtil.clientName + " Dispatcher", false)
                    )
                }
                state as ThreadPoolExecutor
            }
            val handle = call.parent
            try {
                try {
                    executor.execute(call)
                    // After a successful submission the loop moves on, so the finishAsyncCall
                    // calls below run only after a rejection or a thrown exception.
                    continue
                } catch (e: RejectedExecutionException) {
                    // A rejection is reported to the caller's callback as an
                    // InterruptedIOException that keeps the rejection as its cause.
                    val failure = InterruptedIOException("executor rejected")
                    failure.initCause(e)
                    handle.releaseWithFailure(failure)
                    call.callback.onFailure(handle, failure)
                }
            } catch (e: Throwable) {
                // The call is finished before rethrowing, so its host and running slots are freed.
                handle.client.dispatcher.finishAsyncCall(call)
                throw e
            }
            handle.client.dispatcher.finishAsyncCall(call)
        }
    }

    fun releaseEgl() {
        // The surface is destroyed before the context, and the display is terminated last.
        if (state != EGL14.EGL_NO_DISPLAY) {
            val display = state as EGLDisplay?
            EGL14.eglDestroySurface(display, runningCalls as EGLSurface?)
            EGL14.eglDestroyContext(state as EGLDisplay?, readyCalls as EGLContext?)
            EGL14.eglReleaseThread()
            EGL14.eglTerminate(state as EGLDisplay?)
        }
        (pending as Surface).release()
        // The slots are reset to the EGL "none" values, so a later call skips the teardown branch.
        state = EGL14.EGL_NO_DISPLAY
        readyCalls = EGL14.EGL_NO_CONTEXT
        runningCalls = EGL14.EGL_NO_SURFACE
        pending = null
    }

    fun requestLocationUpdates(request: LocationRequest, handle: ListenerHandle, callback: FusedCallbackBinder) {
        (state as LocationClient).connectionHelper.ensureConnected()
        // A handle without a key returns without sending anything.
        val key = handle.key
        val listener: IBinder? = if (key == null) {
            null
        } else {
            val listeners = readyCalls as HashMap<HandleKey, LocationListenerBinder>
            synchronized(listeners) {
                var binder = listeners[key]
                // One listener binder is kept per key: an existing one is reused, otherwise a new
                // one wraps the handle.
                if (binder == null) {
                    binder = LocationListenerBinder(handle)
                }
                listeners.put(key, binder)
                binder
            }
        }
        if (listener == null) {
            return
        }
        val service: f_2 = (state as LocationClient).service()
        val requestWrapper = LocationRequestWrapper(request, LocationRequestWrapper.DEFAULTS, null, false, false, false, null, false, false, null, Long.MAX_VALUE)
        val localListener = listener.queryLocalInterface("com.google.android.gms.location.ILocationListener")
        // A binder in the same process is used through its local interface; any other binder is
        // wrapped in a proxy.
        val listenerInterface: IInterface = if (localListener is ListenerInterface) {
            localListener
        } else {
            ListenerProxy(listener, "com.google.android.gms.location.ILocationListener", 4)
        }
        val localCallback = callback.queryLocalInterface("com.google.android.gms.location.internal.IFusedLocationProviderCallback")
        val callbackInterface: IInterface = if (localCallback is FusedCallback) {
            localCallback
        } else {
            FusedCallbackProxy(callback)
        }
        val parcel = Parcel.obtain()
        parcel.writeInterfaceToken(service.g)
        parcel.writeInt(1)
        // The header position from beginObject is passed to finishObject to close the object;
        // field 1 holds the int 1, field 2 the wrapped request, field 3 the listener and field 6
        // the callback.
        val header = ParcelWriter.beginObject(parcel, 20293)
        ParcelWriter.writeHeader(parcel, 1, 4)
        parcel.writeInt(1)
        ParcelWriter.writeParcelable(parcel, 2, requestWrapper, 0)
        ParcelWriter.writeBinder(parcel, 3, listenerInterface.asBinder())
        ParcelWriter.writeBinder(parcel, 6, callbackInterface.asBinder())
        ParcelWriter.finishObject(parcel, header)
        service.r(parcel, 59)
    }

    fun removeAllLocationUpdates() {
        // Sends one message per stored listener, then empties the map while its lock is still
        // held.
        synchronized(readyCalls as HashMap<*, *>) {
            val iterator = (readyCalls as HashMap<*, *>).values.iterator()
            while (iterator.hasNext()) {
                val binder = iterator.next() as LocationListenerBinder?
                if (binder != null) {
                    val service: f_2 = (state as LocationClient).service()
                    val localListener = binder.queryLocalInterface("com.google.android.gms.location.ILocationListener")
                    val listenerInterface: IInterface = if (localListener is ListenerInterface) {
                        localListener
                    } else {
                        ListenerProxy(binder, "com.google.android.gms.location.ILocationListener", 4)
                    }
                    val parcel = Parcel.obtain()
                    parcel.writeInterfaceToken(service.g)
                    parcel.writeInt(1)
                    val header = ParcelWriter.beginObject(parcel, 20293)
                    ParcelWriter.writeHeader(parcel, 1, 4)
                    // Field 1 holds 2 here, not the 1 used for registration, and only the listener
                    // is sent, at field 3.
                    parcel.writeInt(2)
                    ParcelWriter.writeBinder(parcel, 3, listenerInterface.asBinder())
                    ParcelWriter.finishObject(parcel, header)
                    service.r(parcel, 59)
                }
            }
            (readyCalls as HashMap<*, *>).clear()
        }
        synchronized(pending as HashMap<*, *>) {
            // Any stored entry here has an unexpected type
            for (entry in (pending as HashMap<*, *>).values) {
                // The map is cleared only if every value is null; a non-null value throws before
                // it is cleared and before the last map is handled.
                if (entry != null) {
                    throw ClassCastException()
                }
            }
            (pending as HashMap<*, *>).clear()
        }
        synchronized(runningCalls as HashMap<*, *>) {
            // Any stored entry here has an unexpected type
            for (entry in (runningCalls as HashMap<*, *>).values) {
                if (entry != null) {
                    throw ClassCastException()
                }
            }
            (runningCalls as HashMap<*, *>).clear()
        }
    }
}
