package app.dispatch

import errors.ErrorReporter
import java.nio.ByteBuffer
import java.util.IdentityHashMap
import messaging.MessageCodec
import messaging.Messenger
import messaging.StandardMessageCodec
import plugin.ChannelReply

/** Native WebViewClient whose events are forwarded to Dart. */
class WebViewClientImpl(@JvmField val api: WebViewClientApi)

class WebViewClientApi(@JvmField val registrar: ApiRegistrar)

class ApiRegistrar(@JvmField val messenger: Messenger, @JvmField val instanceRegistry: InstanceRegistry) {
    /** The standard codec, with native instances sent as their registry identifiers. */
    fun codec(): MessageCodec = object : MessageCodec {
        override fun encodeMessage(message: Any?): ByteBuffer? = StandardMessageCodec.INSTANCE.encodeMessage(
            (message as List<*>).map { if (it == null || it is String || it is Number || it is Boolean) it else instanceRegistry.add(it) }
        )

        override fun decodeMessage(message: ByteBuffer?): Any? = StandardMessageCodec.INSTANCE.decodeMessage(message)
    }
}

/** Identifiers of the native instances known to Dart. */
class InstanceRegistry {
    private val ids = IdentityHashMap<Any, Long>()

    fun add(instance: Any): Long = synchronized(ids) { ids.getOrPut(instance) { ids.size.toLong() } }

    fun contains(instance: Any): Boolean = synchronized(ids) { ids.containsKey(instance) }
}

class DartError(@JvmField val code: String, message: String?, @JvmField val details: Any?) : Exception(message)

/** Result of a call to Dart; a failed call is reported. */
class ReplyCallback(kind: Int) {
    fun onResult(result: Result<Any?>) {
        val error = result.exceptionOrNull() as? DartError ?: return
        ErrorReporter.report(error.code, error.message ?: "", error.details?.toString() ?: "")
    }
}

/** Decodes Dart's reply on the WebViewClient channel of [kind] (0 client cert request, 1 request loading). */
class ReplyAdapter(private val callback: ReplyCallback, private val kind: Int) : ChannelReply {
    override fun reply(reply: Any?) {
        val channel = "dev.flutter.pigeon.webview_flutter_android.WebViewClient." +
            if (kind == 0) "onReceivedClientCertRequest" else "requestLoading"
        callback.onResult(
            when {
                reply !is List<*> -> Result.failure(DartError("channel-error", "Unable to establish connection on channel: '$channel'.", ""))
                reply.size > 1 -> Result.failure(DartError(reply[0] as String, reply[1] as String?, reply[2]))
                else -> Result.success(null)
            }
        )
    }
}
