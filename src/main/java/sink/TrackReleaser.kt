package sink

import java.util.concurrent.ExecutorService

/** Shared state of the background AudioTrack releases. */
object TrackReleaser {
    @JvmField
    val lock = Any()

    @JvmField
    var pendingCount = 0

    @JvmField
    var executor: ExecutorService? = null
}
