package tasks

import com.google.android.gms.tasks.Task
import java.util.concurrent.CompletableFuture

/** The completing side of a pending task. */
class TaskResult : CompletableFuture<Any?>() {
    fun setResult(result: Any?) {
        complete(result)
    }
}

interface CompletionListener {
    fun onComplete(task: Task<*>)
}
