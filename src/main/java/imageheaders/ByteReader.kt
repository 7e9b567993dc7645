package imageheaders

import java.io.IOException

/** Reads image-header bytes from a stream; all methods throw EndOfStreamException at the end. */
interface ByteReader {
    @Throws(IOException::class)
    fun readFully(length: Int, buffer: ByteArray): Int

    @Throws(IOException::class)
    fun readByte(): Short

    @Throws(IOException::class)
    fun readUnsignedShort(): Int

    @Throws(IOException::class)
    fun skip(count: Long): Long
}

class EndOfStreamException : IOException()

class BufferPool
