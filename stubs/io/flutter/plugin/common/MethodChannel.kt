// Stand-in for Flutter's MethodChannel: a named channel on a messenger whose incoming calls are decoded for a handler and its answer encoded back.
package io.flutter.plugin.common

import io.sentry.util.h_2
import messaging.MessageHandler
import messaging.Messenger
import messaging.MethodCall
import messaging.MethodCodec

class MethodChannel(private val messenger: Messenger?, private val name: String, private val codec: MethodCodec, private val queue: h_2?) {
    interface Result {
        fun success(result: Any?)
        fun notImplemented()
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    /** A null handler unregisters the channel; notImplemented answers null. */
    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger!!.setMessageHandler(name, handler?.let {
            MessageHandler { message, reply ->
                it.onMethodCall(codec.decodeMethodCall(message), object : Result {
                    override fun success(result: Any?) = reply.reply(codec.encodeSuccessEnvelope(result))
                    override fun notImplemented() = reply.reply(null)
                })
            }
        }, queue)
    }
}
