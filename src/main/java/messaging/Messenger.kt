/*
 * Declares the contracts for binary messages on named channels. Messenger sends buffers and
 * registers the handlers for a channel. MessageHandler receives a message together with a
 * ReplyCallback to answer it. MessageCodec and MethodCodec convert between values, method calls
 * and ByteBuffers, and MethodCall pairs a method name with its arguments.
 */
package messaging

import io.sentry.util.h_2
import java.nio.ByteBuffer

/** Sends binary messages on named channels and registers the handlers that answer them. */
interface Messenger {
    fun makeBackgroundTaskQueue(options: QueueOptions?): h_2?
    fun setMessageHandler(channel: String, handler: MessageHandler?, queue: h_2?)
    fun write(channel: String, message: ByteBuffer?)
    fun setMessageHandler(channel: String, handler: MessageHandler?)
    fun writeWithCallback(channel: String, message: ByteBuffer?, callback: ReplyCallback?)
}

fun interface MessageHandler {
    fun onMessage(message: ByteBuffer?, reply: ReplyCallback)
}

fun interface ReplyCallback {
    fun reply(reply: ByteBuffer?)
}

class QueueOptions

interface MessageCodec {
    fun encodeMessage(message: Any?): ByteBuffer?
    fun decodeMessage(message: ByteBuffer?): Any?
}

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?)

/** Decodes method calls and encodes their results. */
interface MethodCodec {
    fun decodeMethodCall(message: ByteBuffer?): MethodCall
    fun encodeSuccessEnvelope(result: Any?): ByteBuffer
}
