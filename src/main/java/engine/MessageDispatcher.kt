package engine

import io.sentry.util.h_2
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import messaging.MessageHandler
import messaging.QueueOptions
import messaging.ReplyCallback

/** Delivers each message written on a channel to the handler registered for it, on the handler's queue (inline without one). */
class MessageDispatcher {
    private val handlers = ConcurrentHashMap<String, Pair<MessageHandler, h_2?>>()

    fun makeBackgroundTaskQueue(options: QueueOptions?): h_2 = h_2(1)

    fun setMessageHandler(channel: String, handler: MessageHandler?, queue: h_2?) {
        if (handler == null) {
            handlers.remove(channel)
        } else {
            handlers[channel] = handler to queue
        }
    }

    /** A channel without a handler answers null. */
    fun writeWithCallback(channel: String, message: ByteBuffer?, callback: ReplyCallback?) {
        val (handler, queue) = handlers[channel] ?: run {
            callback?.reply(null)
            return
        }
        val delivery = Runnable { handler.onMessage(message) { callback?.reply(it) } }
        if (queue == null) delivery.run() else queue.execute(delivery)
    }
}

/** What a pooled job is built from: four stage executors, two listeners and the pool. */
class JobFactoryArgs(
    val diskCacheExecutor: Any?,
    val sourceExecutor: Any?,
    val unlimitedExecutor: Any?,
    val animationExecutor: Any?,
    val jobListener: Any?,
    val resourceListener: Any?,
    val pool: Any?,
)
