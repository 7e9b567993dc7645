package media

import java.io.IOException
import java.util.UUID
import loading.ErrorThrower

/** A load in progress: its loader and the fatal error it recorded, if any. */
class LoadingTask(@JvmField val loader: ErrorThrower) {
    @JvmField var fatalError: IOException? = null
}

class MediaConstants {
    companion object {
        @JvmField
        val DEFAULT_UUID = UUID(0L, 0L)
    }
}

/** The frames of one ID3 tag, in order: frame id to its body. */
class TagMetadata(@JvmField val frames: List<Pair<String, ByteArray>>)
