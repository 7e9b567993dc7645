package remote

typealias RemoteTask = RemoteCall
typealias ResultSink = tasks.TaskResult

/** A call run against a connected service client; it completes the caller's task. */
interface RemoteCall {
    fun accept(client: Any?, completion: Any?)
}

fun interface UpdateCallback {
    fun onUpdate()
}
