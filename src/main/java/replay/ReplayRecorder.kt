package replay

import android.util.Log

class ReplayLogger(private val tag: String) {
    fun log(message: String) {
        Log.w(tag, message)
    }
}

class ReplayRecorder(val logger: ReplayLogger = ReplayLogger("ReplayRecorder"))
