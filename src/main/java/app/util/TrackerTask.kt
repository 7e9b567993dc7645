/*
 * Runs work on one named daemon thread and drains a ConnectionTracker's pending Runnables to its
 * Handler. TrackerTask copies the store and clears it under the store's lock, posts each task
 * outside the lock, and only then resets initialized.
 */
package app.util

import android.os.Handler
import http.NamedThreadFactory
import java.util.concurrent.Executors

class SourceInfo

object TaskRunner {
    private val executor = Executors.newSingleThreadExecutor(NamedThreadFactory("TaskRunner", true))

    fun execute(task: Runnable) {
        executor.execute(task)
    }
}

/** Posts the tracker's pending Runnables to its main-thread handler, then lets scheduleInit run again. */
class TrackerTask(private val tracker: ConnectionTracker) : Runnable {
    override fun run() {
        val entries = tracker.store as HashMap<*, *>
        val tasks = synchronized(entries) { ArrayList(entries.values).also { entries.clear() } }
        for (task in tasks) {
            (tracker.callback as Handler).post(task as Runnable)
        }
        tracker.initialized = false
    }
}
