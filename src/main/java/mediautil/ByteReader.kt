package mediautil

import android.util.Log

/** Big-endian reader over a byte array, between [position] and [limit]. */
class ByteReader(capacity: Int) {
    @JvmField
    var data = ByteArray(capacity)

    @JvmField
    var position = 0

    @JvmField
    var limit = capacity

    fun setPosition(position: Int) {
        this.position = position
    }

    fun setLimit(limit: Int) {
        this.limit = limit
    }

    fun bytesLeft(): Int = limit - position

    fun skipBytes(count: Int) {
        position += count
    }

    private fun next(): Int = data[position++].toInt() and 0xFF

    fun readUnsignedInt24(): Int = next() shl 16 or (next() shl 8) or next()

    fun readInt(): Int = next() shl 24 or readUnsignedInt24()

    /** Four bytes of seven bits each. */
    fun readSynchSafeInt(): Int = next() shl 21 or (next() shl 14) or (next() shl 7) or next()

    /** Grows the array to at least [capacity], keeping its bytes. */
    fun ensureCapacity(capacity: Int) {
        if (capacity > data.size) {
            data = data.copyOf(capacity)
        }
    }
}

object Logger {
    fun error(tag: String, message: String, error: Throwable) {
        Log.e(tag, message, error)
    }
}
