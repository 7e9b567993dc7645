/*
 * Encodes values as a type byte followed by a little-endian payload, and decodes them back from
 * ByteBuffers. Lists and maps recurse through writeValue and readValue, and their lengths use a
 * compact size encoding. MethodCodecs reuses the same value encoding for method calls and success
 * replies.
 */
package messaging

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** The standard binary value codec (null, booleans, ints, longs, strings, lists, maps), little-endian. */
class StandardMessageCodec : MessageCodec {
    /**
     * A null message gives a null buffer rather than a type-0 byte, and decodeMessage maps a null
     * buffer back to null.
     */
    override fun encodeMessage(message: Any?): ByteBuffer? = message?.let { encode { out -> writeValue(out, it) } }

    override fun decodeMessage(message: ByteBuffer?): Any? {
        if (message == null) return null
        // order() sets little-endian on the caller's buffer itself and returns it, so every
        // multi-byte read below is little-endian.
        val buffer = message.order(ByteOrder.LITTLE_ENDIAN)
        val value = readValue(buffer)
        // The buffer must hold exactly one value; any trailing byte fails with
        // IllegalArgumentException.
        require(!buffer.hasRemaining()) { "Message corrupted" }
        return value
    }

    fun encode(write: (ByteArrayOutputStream) -> Unit): ByteBuffer {
        val out = ByteArrayOutputStream()
        write(out)
        return ByteBuffer.wrap(out.toByteArray())
    }

    /**
     * Type bytes are 0 null, 1 true, 2 false, 3 int, 4 long, 7 string, 12 list and 13 map; for
     * example Int 5 becomes 03 05 00 00 00.
     */
    fun writeValue(out: ByteArrayOutputStream, value: Any?) {
        when (value) {
            null -> out.write(0)
            true -> out.write(1)
            false -> out.write(2)
            is Int -> writeNumber(out, 3, value.toLong(), 4)
            is Long -> writeNumber(out, 4, value, 8)
            is String -> {
                // The size written is the byte count, not the character count, so a two-byte
                // character adds 2 to it.
                val bytes = value.toByteArray()
                writeSize(out, 7, bytes.size)
                out.write(bytes)
            }
            is List<*> -> {
                writeSize(out, 12, value.size)
                value.forEach { writeValue(out, it) }
            }
            is Map<*, *> -> {
                writeSize(out, 13, value.size)
                // Each entry is written as its key followed by its value, in the map's iteration
                // order.
                value.forEach { (k, v) -> writeValue(out, k); writeValue(out, v) }
            }
            else -> throw IllegalArgumentException("Unsupported value: $value")
        }
    }

    /**
     * Reads one type byte and then that type's payload, consuming exactly the bytes that
     * writeValue produced.
     */
    fun readValue(buffer: ByteBuffer): Any? {
        return when (buffer.get().toInt()) {
            0 -> null
            1 -> true
            2 -> false
            // Reads in the buffer's byte order, so the buffer must already be little-endian;
            // decodeMessage and decodeMethodCall both set this first.
            3 -> buffer.int
            4 -> buffer.long
            7 -> String(ByteArray(readSize(buffer)).also { buffer.get(it) })
            12 -> List(readSize(buffer)) { readValue(buffer) }
            // Entries go into a HashMap, so a duplicate key keeps its last value and the original
            // order is lost.
            13 -> HashMap<Any?, Any?>().apply { repeat(readSize(buffer)) { put(readValue(buffer), readValue(buffer)) } }
            else -> throw IllegalArgumentException("Message corrupted")
        }
    }

    /** Writes the type byte, then the value's low bytes. */
    private fun writeNumber(out: ByteArrayOutputStream, type: Int, value: Long, bytes: Int) {
        out.write(type)
        // Writes the low byte first, and write keeps only the low 8 bits of each shift; for
        // example 300 in 2 bytes becomes 0x2C 0x01.
        for (i in 0 until bytes) out.write((value shr (8 * i)).toInt())
    }

    /** Sizes below 254 take one byte; larger ones a marker byte and 2 or 4 bytes. */
    private fun writeSize(out: ByteArrayOutputStream, type: Int, size: Int) {
        out.write(type)
        when {
            size < 254 -> out.write(size)
            // For example, size 300 is written as 254 and then 0x2C 0x01; anything above 0xffff
            // gets marker 255 and 4 bytes.
            size <= 0xffff -> writeNumber(out, 254, size.toLong(), 2)
            else -> writeNumber(out, 255, size.toLong(), 4)
        }
    }

    private fun readSize(buffer: ByteBuffer): Int {
        // The mask turns the signed byte into 0..255, because marker 254 would otherwise read as
        // -2.
        return when (val size = buffer.get().toInt() and 0xff) {
            // The mask keeps the 2-byte size unsigned, so 0xFFFF reads as 65535 and not -1.
            254 -> buffer.short.toInt() and 0xffff
            255 -> buffer.int
            else -> size
        }
    }

    companion object {
        @JvmField
        val INSTANCE = StandardMessageCodec()
    }
}

/** The standard binary method codec: a call is the method name then its arguments; a result is 0 then the value. */
class MethodCodecs(private val values: StandardMessageCodec) : MethodCodec {
    /**
     * A null message throws at the !! operator.
     */
    override fun decodeMethodCall(message: ByteBuffer?): MethodCall {
        val buffer = message!!.order(ByteOrder.LITTLE_ENDIAN)
        val method = values.readValue(buffer)
        val arguments = values.readValue(buffer)
        // The first value must be the method name as a String, and no bytes may follow the
        // arguments.
        require(method is String && !buffer.hasRemaining()) { "Method call corrupted" }
        return MethodCall(method, arguments)
    }

    override fun encodeSuccessEnvelope(result: Any?): ByteBuffer {
        // The leading 0 marks success, so a null result encodes as the two bytes 00 00.
        return values.encode { it.write(0); values.writeValue(it, result) }
    }

    companion object {
        @JvmField
        val STANDARD: MethodCodec = MethodCodecs(StandardMessageCodec.INSTANCE)
    }
}
