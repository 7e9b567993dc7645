/*
 * Parses ID3v2.2 to v2.4 tags into frame ids and raw payloads, keeping only the ids the predicate
 * accepts. Parsing stops at padding, at a frame that overruns size, or at the end of size.
 */
package id3

import io.sentry.android.core.O_2
import media.TagMetadata

/** Decodes an ID3v2 tag, keeping the frames [predicate] accepts. */
class TagDecoder(private val predicate: O_2) {
    fun decode(size: Int, data: ByteArray): TagMetadata? {
        val version = data[3].toInt()
        if (size < 10 || data[0] != 'I'.code.toByte() || data[1] != 'D'.code.toByte() || data[2] != '3'.code.toByte() || version !in 2..4) {
            return null
        }
        val idLength = if (version == 2) 3 else 4
        val headerLength = if (version == 2) 6 else 10
        val frames = ArrayList<Pair<String, ByteArray>>()
        var offset = 10
        // A zero byte where a frame id should start marks padding, which ends the frames.
        while (offset + headerLength <= size && data[offset] != 0.toByte()) {
            val id = String(data, offset, idLength, Charsets.ISO_8859_1)
            var length = 0
            // v2.2 has a 3-byte size, and v2.3/2.4 have a 4-byte size followed by two flag bytes
            // that are skipped. In v2.4 each byte carries 7 bits, so 00 00 02 01 gives 257, while
            // v2.3 gives 513.
            for (i in idLength until headerLength - if (version == 2) 0 else 2) {
                val b = data[offset + i].toInt() and 0xFF
                length = if (version == 4) length shl 7 or (b and 0x7F) else length shl 8 or b
            }
            val start = offset + headerLength
            // A negative length comes only from a v2.3 size whose top bit is set.
            if (length < 0 || start + length > size) {
                break
            }
            if (predicate.accept(id)) {
                frames.add(id to data.copyOfRange(start, start + length))
            }
            offset = start + length
        }
        return TagMetadata(frames)
    }
}
