/*
 * Encodes method calls and results as UTF-8 JSON for the messaging layer.
 */
package codecs

import java.nio.ByteBuffer
import messaging.MethodCall
import messaging.MethodCodec
import org.json.JSONArray
import org.json.JSONObject

/** JSON method codec: a call is {"method", "args"}; a result is [value], in UTF-8. */
class JsonCodec : MethodCodec {
    override fun decodeMethodCall(message: ByteBuffer?): MethodCall {
        // message must be non-null, and its bytes from position to limit are read.
        val json = JSONObject(Charsets.UTF_8.decode(message!!).toString())
        // Missing args and JSON null args both become Kotlin null.
        return MethodCall(json.getString("method"), json.opt("args").takeIf { it != JSONObject.NULL })
    }

    override fun encodeSuccessEnvelope(result: Any?): ByteBuffer {
        // Example: result 5 is sent as [5], and JSONObject.wrap turns maps and collections into
        // JSON values.
        return ByteBuffer.wrap(JSONArray().put(JSONObject.wrap(result)).toString().toByteArray())
    }

    companion object {
        @JvmField
        val INSTANCE = JsonCodec()
    }
}
