package plugin

import android.content.Intent
import io.sentry.util.h_2
import messaging.MessageCodec
import messaging.Messenger
import messaging.ReplyCallback

fun interface ChannelReply {
    fun reply(reply: Any?)
}

/** Sends encoded messages to Dart on [name]; Dart's reply comes back decoded. */
class MessageChannel(private val messenger: Messenger, private val name: String, private val codec: MessageCodec, queue: h_2?) {
    fun send(message: List<Any?>, reply: ChannelReply) {
        messenger.writeWithCallback(name, codec.encodeMessage(message), ReplyCallback { reply.reply(codec.decodeMessage(it)) })
    }
}

/** Keeps the link of the latest view intent. */
class IntentHandler {
    @JvmField var latestLink: String? = null

    fun handle(intent: Intent) {
        if (intent.action == Intent.ACTION_VIEW) latestLink = intent.dataString
    }
}
