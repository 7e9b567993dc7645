/*
 * Robolectric tests for SharedState in several roles: a Room DAO for system id records, a per-host
 * call dispatcher, reset of replay storage, and EGL binding. For the dispatcher the ready, running
 * and pending fields are set to deques up front. Queued calls share one AtomicInteger per-host
 * counter, and the callback records its thread name and then blocks on gate, so calls stay running
 * until the test opens it.
 */
package app.runtime

import android.graphics.SurfaceTexture
import android.opengl.EGL14
import android.view.Surface
import androidx.work.impl.WorkDatabase_Impl
import calls.*
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.util.ArrayDeque
import java.util.concurrent.*
import java.util.concurrent.atomic.AtomicInteger
import model.SystemIdRecord
import model.WorkSpecRef
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import replay.ReplayRecorder

@RunWith(RobolectricTestRunner::class)
class SharedStateTest {
    private val dispatcher = SharedState().apply {
        readyCalls = ArrayDeque<QueuedCall>()
        runningCalls = ArrayDeque<QueuedCall>()
        pending = ArrayDeque<NetworkCall>()
    }
    private val ready = dispatcher.readyCalls as ArrayDeque<QueuedCall>
    private val host = AtomicInteger()
    private val failures = ConcurrentLinkedQueue<IOException>()
    private val threads = ConcurrentLinkedQueue<String>()
    private val gate = CountDownLatch(1)

    private val callback = object : Callback {
        override fun onResponse(call: NetworkCall) { threads.add(Thread.currentThread().name); gate.await() }
        override fun onFailure(call: NetworkCall, e: IOException) { failures.add(e) }
    }

    /**
     * Adds under the dispatcher's lock, the same lock every deque read in these tests takes.
     */
    private fun enqueue() = QueuedCall(NetworkCall(HttpClient(dispatcher)), callback, host).also { synchronized(dispatcher) { ready.add(it) } }

    /**
     * Promotes, then polls every 10 ms for up to 5 seconds until both deques are empty; afterwards
     * the per-host counter must be back to 0, so each finished or failed call gave back its slot.
     */
    private fun promoteAndAwaitIdle() {
        dispatcher.promoteCalls()
        val end = System.currentTimeMillis() + 5000
        while (synchronized(dispatcher) { ready.isNotEmpty() || (dispatcher.runningCalls as ArrayDeque<*>).isNotEmpty() } && System.currentTimeMillis() < end) Thread.sleep(10)
        assertTrue(synchronized(dispatcher) { ready.isEmpty() && (dispatcher.runningCalls as ArrayDeque<*>).isEmpty() })
        assertEquals(0, host.get())
    }

    @Test
    fun systemIdIsStoredAndFoundInSqlite() {
        val dao = SharedState(WorkDatabase_Impl(), 0)
        dao.insertSystemIdInfo(SystemIdRecord("spec", 1, 42))
        dao.insertSystemIdInfo(SystemIdRecord("spec", 2, 43))
        // Records exist for generations 1 and 2 of spec; lookup by generation 1 returns only the
        // first, and a missing generation or a null id gives null.
        assertEquals(SystemIdRecord("spec", 1, 42), dao.getSystemIdInfo(WorkSpecRef("spec", 1)))
        assertNull(dao.getSystemIdInfo(WorkSpecRef("spec", 3)))
        assertNull(dao.getSystemIdInfo(WorkSpecRef(null, 1)))
    }

    @Test
    fun dispatcherRunsFivePerHostOnItsExecutorThenTheRest() {
        // Six calls for one host: promotion starts five, which brings the counter to 5, and the
        // sixth waits until gate opens and earlier calls finish.
        repeat(6) { enqueue() }
        dispatcher.promoteCalls()
        assertEquals(5, host.get())
        gate.countDown()
        promoteAndAwaitIdle()
        // All six callbacks run on threads named "http Dispatcher", none on the test thread.
        assertEquals(List(6) { "http Dispatcher" }, threads.toList())
    }

    @Test
    fun cancelAllFailsQueuedCallsAndRejectedCallsFreeTheirSlot() {
        // With the counter already at 5 nothing can start for this host, so the queued call stays
        // in ready.
        host.set(5)
        enqueue()
        val sync = NetworkCall(HttpClient(dispatcher)).also { (dispatcher.pending as ArrayDeque<NetworkCall>).add(it) }
        // cancelAll marks the pending synchronous call canceled; the queued call fails with
        // "Canceled" once the counter is reset and it is promoted.
        dispatcher.cancelAll()
        assertTrue(sync.canceled)
        host.set(0)
        promoteAndAwaitIdle()
        assertEquals("Canceled", failures.poll()!!.message)

        // An executor that is already shut down rejects the next call; the failure reported to the
        // callback must be the one stored on the call's parent, and promoteAndAwaitIdle checks
        // that its slot was given back.
        dispatcher.state = ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, SynchronousQueue()).apply { shutdown() }
        val rejected = enqueue()
        promoteAndAwaitIdle()
        assertSame(failures.single(), rejected.parent.failure)
    }

    @Test
    fun resetStorageEmptiesTheReplayFolderAndBuffer() {
        val folder = Files.createTempDirectory("replay").toFile()
        File(folder, "0.mp4").writeText("frame")
        val replay = SharedState().apply {
            // Here the fields hold a recorder, the folder to clear, a list with one buffered entry
            // and an arbitrary object.
            state = ReplayRecorder()
            readyCalls = folder
            runningCalls = arrayListOf("frame")
            pending = Any()
        }
        replay.resetStorage()
        assertEquals(0, folder.list()!!.size)
        // The count is 0 after the reset, though runningCalls held one entry before it.
        assertEquals(0, replay.runningCallsCount())
    }

    @Test
    fun eglIsBoundThenReleasedWithItsSurface() {
        val surface = Surface(SurfaceTexture(0))
        val egl = SharedState().apply {
            state = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
            pending = surface
        }
        // Binds and then unbinds before any error check, so checkEglError runs after both calls.
        egl.makeCurrent()
        egl.makeNoneCurrent()
        // Static; it is expected not to throw after a successful bind and unbind.
        SharedState.checkEglError("ok")
        egl.releaseEgl()
        // Releasing EGL also releases the Surface, so it is no longer valid, and the display field
        // is set back to EGL_NO_DISPLAY.
        assertFalse(surface.isValid)
        assertEquals(EGL14.EGL_NO_DISPLAY, egl.state)
    }
}
