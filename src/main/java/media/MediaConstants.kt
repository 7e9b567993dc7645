package media

import java.util.UUID

class MediaConstants {
    companion object {
        @JvmField
        val DEFAULT_UUID = UUID(0L, 0L)
    }
}

/** The frames of one ID3 tag, in order: frame id to its body. */
class TagMetadata(@JvmField val frames: List<Pair<String, ByteArray>>)
