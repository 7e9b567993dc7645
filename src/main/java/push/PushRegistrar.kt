/*
 * Models a push subscription as an app id and a token, and writes it to a Writer as JSON text.
 * PushRegistrar holds the current subscription, and register replaces it with a copy carrying a
 * token from tokenSource. ActiveSession checks tags against the fixed set it was opened with.
 */
package push

import java.io.File
import java.io.Writer
import logging.Logger
import org.json.JSONObject

class PushSubscription(private val appId: String, private val token: String?) {
    fun appId(): Any? = appId

    fun token(): String? = token

    companion object {
        /**
         * Keeps the app id and swaps only the token, which may be null.
         */
        fun copy(subscription: PushSubscription, token: String?) = PushSubscription(subscription.appId, token)
    }
}

class SubscriptionFormat {
    /**
     * org.json's put with a null value removes the key, so a subscription without a token yields
     * JSON with no token field.
     */
    @JvmField val serializer: (PushSubscription) -> JSONObject = { JSONObject().put("appId", it.appId()).put("token", it.token()) }
}

class JsonWriter {
    /**
     * Writes the whole JSON text in one call and neither flushes nor closes the writer.
     */
    fun <T> write(value: T, serializer: (T) -> JSONObject, writer: Writer) = writer.write(serializer(value).toString())
}

class SubscriptionCodec {
    @JvmField val json = JsonWriter()
}

class PushHost(@JvmField val logger: Logger) {
    fun jsonCodec() = SubscriptionCodec()
}

/** The app's push subscription; registering asks [tokenSource] for a token. */
class PushRegistrar(
    @JvmField val host: PushHost,
    @JvmField val subscriptionFile: Lazy<File?>,
    private var subscription: PushSubscription?,
    private val tokenSource: () -> String?
) {
    @JvmField var persistedSubscription: PushSubscription? = null
    @JvmField var attempts = 0
    @JvmField var nextAttemptAt = 0L
    @JvmField var retryPending = false

    fun currentSubscription() = subscription

    fun register(force: Boolean) {
        // Without a subscription, register does nothing.
        val current = subscription ?: return
        // A token is fetched only when forced or when none is held; because tokenSource may return
        // null, a later unforced call asks again.
        if (force || current.token() == null) subscription = PushSubscription.copy(current, tokenSource())
    }
}

/** A session that takes the tags it was opened for. */
class ActiveSession(private val tags: Set<String>) {
    @JvmField var isOpen = true

    fun accepts(tag: String) = tag in tags
}
