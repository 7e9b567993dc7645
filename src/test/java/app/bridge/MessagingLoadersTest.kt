/*
 * Robolectric tests for fetcher factories, message channels and crypto engine lookup, built
 * through CompositeHandler and ObjectWrapper. Shared fields give each test one message bus over a
 * MessageDispatcher, a temp file holding "hi" as a file Uri, and a recording fetcher factory.
 * Messages on the bus are encoded with the standard message codec, so replies can be decoded and
 * compared with the values sent.
 */
package app.bridge

import android.content.res.AssetFileDescriptor
import android.net.Uri
import app.util.ObjectWrapper
import engine.MessageDispatcher
import engines.EngineType
import java.io.File
import java.io.InputStream
import java.nio.ByteBuffer
import java.security.*
import java.util.concurrent.*
import javax.crypto.Mac
import loaders.*
import messaging.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessagingLoadersTest {
    private val app = RuntimeEnvironment.getApplication()
    private val codec = StandardMessageCodec.INSTANCE
    private val bus = CompositeHandler(MessageDispatcher(), 0)
    /**
     * JUnit makes a new test instance per test, so each test gets its own temp file; deleteOnExit
     * removes it when the JVM exits.
     */
    private val file = Uri.fromFile(File.createTempFile("data", ".txt").apply { writeText("hi"); deleteOnExit() })
    private val uris = ArrayList<Any>()
    /**
     * Records each model passed to it in uris and returns null, so that entry is its only visible
     * effect.
     */
    private val recorder = FetcherFactory { ModelFetcher { uris += it; null } }
    /**
     * The android.resource Uri of the platform ic_delete drawable, which the resource loaders are
     * expected to turn the drawable id into.
     */
    private val icon = Uri.parse("android.resource://android/drawable/ic_delete")

    @Test
    fun compositeFetchersOpenLocalUrisAsFileDescriptors() {
        val registry = FetcherRegistry()
        val direct = CompositeHandler(app.contentResolver, 0).createFetcher(registry)
        // A file Uri opens as an AssetFileDescriptor whose stream reads back "hi", while an http
        // Uri gets no fetcher, only null.
        assertEquals("hi", (direct.buildFetcher(file)!!.loadData() as AssetFileDescriptor).createInputStream().reader().readText())
        assertNull(direct.buildFetcher(Uri.parse("http://host/a")))
        registry.append(Uri::class.java, AssetFileDescriptor::class.java, recorder)
        // With the recorder registered for Uri to AssetFileDescriptor, the resource form converts
        // the drawable id to its Uri and delegates through the registry, as the single entry in
        // uris shows.
        CompositeHandler(app.resources, 8).createFetcher(registry).buildFetcher(android.R.drawable.ic_delete)
        assertEquals(listOf(icon), uris)
    }

    @Test
    fun objectWrapperLoadersOpenLocalUrisAsStreams() {
        val registry = FetcherRegistry()
        val streams = ObjectWrapper(app.contentResolver, 0)
        assertEquals("hi", (streams.createFetcher(registry).buildFetcher(file)!!.loadData() as InputStream).reader().readText())
        registry.append(Uri::class.java, InputStream::class.java, streams)
        // The shadow content resolver has no data for the icon Uri unless a stream is registered,
        // so one reading "png" is supplied.
        shadowOf(app.contentResolver).registerInputStream(icon, "png".byteInputStream())
        // The resource id resolves to the icon Uri and, through the registered streams loader,
        // yields that registered stream.
        val png = ObjectWrapper(app.resources, 11).createFetcher(registry).buildFetcher(android.R.drawable.ic_delete)!!.loadData()
        assertEquals("png", (png as InputStream).reader().readText())
    }

    @Test
    fun messengerDeliversToRegisteredHandlersAndReplies() {
        val replies = ArrayList<Any?>()
        val message = listOf("hi", 2L, mapOf(1 to -7))
        bus.setMessageHandler("echo") { it, reply -> reply.reply(it) }
        // The echo handler replies with what it received, so the list of a String, a Long and a
        // map round-trips equal after decoding.
        bus.writeWithCallback("echo", codec.encodeMessage(message)) { replies += codec.decodeMessage(it) }
        val thread = ArrayBlockingQueue<Thread>(1)
        // The blocking queue carries the thread the handler ran on back to the test, which waits
        // up to 5 seconds and requires it to differ from the test thread.
        bus.setMessageHandler("queued", { _, _ -> thread.add(Thread.currentThread()) }, bus.makeBackgroundTaskQueue(QueueOptions()))
        bus.write("queued", null)
        assertNotSame(Thread.currentThread(), thread.poll(5, TimeUnit.SECONDS)!!)
        bus.setMessageHandler("echo", null)
        // With the handler removed the callback still runs, with null, which is the last item
        // expected in replies.
        bus.writeWithCallback("echo", codec.encodeMessage("hi")) { replies += it }
        assertEquals(listOf(message, null), replies)
    }

    @Test
    fun keyboardChannelAnswersPressedKeys() {
        // Building this handler on the bus is expected to answer the flutter/keyboard channel, as
        // both writes below get replies.
        val keyboard = CompositeHandler(bus)
        val replies = ArrayList<Any?>()
        // Encodes a method call as the method name followed by null arguments.
        val call = { codec.encode { codec.writeValue(it, "getKeyboardState"); codec.writeValue(it, null) } }
        // get() reads the first reply byte and moves past it, so decodeMessage then decodes only
        // the rest of the reply.
        val callback = ReplyCallback { replies.add(listOf(it!!.get(), codec.decodeMessage(it))) }
        bus.writeWithCallback("flutter/keyboard", call(), callback)
        keyboard.target = mapOf(0x70004L to 0x61L)
        bus.writeWithCallback("flutter/keyboard", call(), callback)
        // Both replies start with byte 0; the first holds an empty map, the second the map
        // assigned to target.
        assertEquals(listOf(listOf(0.toByte(), emptyMap<Any, Any>()), listOf(0.toByte(), keyboard.target)), replies)
    }

    @Test
    fun navigationChannelAcknowledgesJsonCalls() {
        // Built only for its effect on the bus; the instance itself is not kept.
        ObjectWrapper(bus)
        val call = """{"method":"routeInformationUpdated","args":{"uri":"/home"}}"""
        var reply: String? = null
        bus.writeWithCallback("flutter/navigation", ByteBuffer.wrap(call.toByteArray())) { reply = Charsets.UTF_8.decode(it!!).toString() }
        // The call is sent as UTF-8 JSON text, and the reply decodes to the JSON array "[null]".
        assertEquals("[null]", reply)
    }

    @Test
    fun cipherPrefersThePlatformProviders() {
        val gms = object : Provider("GmsCore_OpenSSL", "1", "test") {}
        // The provider offers only SHA-256, backed by the JDK's SHA2 class.
        gms["MessageDigest.SHA-256"] = "sun.security.provider.SHA2\$SHA256"
        Security.addProvider(gms)
        // The finally block removes the provider even if an assertion fails, so later tests see
        // the usual provider list.
        try {
            val handler = CompositeHandler(EngineType.MESSAGE_DIGEST, 0)
            assertEquals("GmsCore_OpenSSL", (handler.getCipherForAlgorithm("SHA-256") as MessageDigest).provider.name)
            // MD5 is not in that provider, so a different provider must serve it.
            assertNotEquals("GmsCore_OpenSSL", (handler.getCipherForAlgorithm("MD5") as MessageDigest).provider.name)
        } finally {
            Security.removeProvider(gms.name)
        }
    }

    @Test
    fun objectWrapperCreatesEnginesFromTheDefaultProviders() {
        // HmacSHA256 yields a javax.crypto Mac instance.
        assertTrue(ObjectWrapper(EngineType.MAC, 0).createEngine("HmacSHA256") is Mac)
    }
}
