package tasks

/** The completing side of a pending task. */
class TaskResult {
    var isComplete = false
        private set
    var value: Any? = null
        private set

    fun setResult(result: Any?) {
        value = result
        isComplete = true
    }
}
