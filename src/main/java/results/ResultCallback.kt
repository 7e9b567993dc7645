package results

import android.content.Intent

/** Receives a launched activity's result. */
interface ResultCallback {
    fun onActivityResult(result: Any?)
}

class ActivityOutcome(@JvmField val resultCode: Int, @JvmField val data: Intent?)
