/*
 * Reports activity lifecycle events to the Android info log. ActivityCreatedTask and
 * ActivityDestroyedTask fix the event word, and ActivityEventTask.run joins it with the text
 * CompositeHandler.activityToJson gives for the tracker and activity before passing it to
 * QualityLog. BackgroundRunner can run such Runnables one at a time off the calling thread.
 */
package adquality

import android.app.Activity
import android.util.Log
import app.bridge.CompositeHandler
import org.json.JSONObject
import java.util.concurrent.Executors

interface ActivityTracker {
    fun onCreated(activity: Activity)
    fun onDestroyed(activity: Activity)
}

interface PayloadReceiver {
    fun setPayload(payload: String?)
}

class PayloadState {
    @JvmField var payload: JSONObject? = null
}

object BackgroundRunner {
    /**
     * A single daemon worker runs tasks in submission order and does not keep the process alive.
     */
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "adquality").apply { isDaemon = true } }

    @JvmStatic
    fun execute(task: Runnable) = executor.execute(task)
}

/** Reports one lifecycle event of an activity to the quality log. */
open class ActivityEventTask(private val tracker: CompositeHandler, private val activity: Activity, private val event: String) : Runnable {
    override fun run() {
        QualityLog.log("AdQuality", event + " " + CompositeHandler.activityToJson(tracker, activity))
    }
}

class ActivityCreatedTask(tracker: CompositeHandler, activity: Activity) : ActivityEventTask(tracker, activity, "created")

class ActivityDestroyedTask(tracker: CompositeHandler, activity: Activity) : ActivityEventTask(tracker, activity, "destroyed")

object QualityLog {
    @JvmStatic
    fun log(tag: String, message: String) {
        Log.i(tag, message)
    }
}
