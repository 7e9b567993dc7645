/*
 * Robolectric tests that run DispatchRunnable with a target, a value, an argument and an integer
 * task id, and check the effect each id leads to. The ids used here reach web view callbacks,
 * player queue updates, audio track release, RTSP setup, ad failure listeners, attachments, replay
 * overlays, font loading, external parsing, transitions, overlays, push registration and intent
 * handling, and id 99 runs a plain Runnable. One case uses a four-argument constructor to schedule
 * a transport event. The run helper builds and runs one instance, and errors reads the lines
 * logged under the ErrorReporter tag.
 */
package app.dispatch

import analytics.Tag
import android.app.Activity
import android.content.*
import android.content.pm.*
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.media.*
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.b_2
import android.view.*
import android.webkit.*
import android.widget.FrameLayout
import audio.ReleaseListener
import callbacks.Completion
import collect.ListBuilder
import com.onesignal.core.internal.application.impl.a_2
import com.unity3d.ads.*
import com.unity3d.ads.UnityAds.UnityAdsInitializationError
import common.MediaTimeline
import fragment.*
import io.sentry.android.replay.screenshot.i_2
import io.sentry.ndk.NativeScope
import io.sentry.util.h_2
import java.io.*
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import java.util.concurrent.*
import java.util.regex.Pattern
import logging.Logger
import messaging.*
import observers.ViewListeners
import org.apache.tika.metadata.Metadata
import org.apache.tika.parser.external.ExternalParser
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import overlay.*
import persistence.EventStore
import player.*
import plugin.IntentHandler
import push.*
import remote.RemoteBackend
import rtsp.*
import scheduling.EventScheduler
import sink.TrackReleaser
import source.PeriodId
import tasks.TaskResult
import transport.*

@RunWith(RobolectricTestRunner::class)
class DispatchRunnableTest {
    private val app = RuntimeEnvironment.getApplication()

    // run() is called directly on the test thread, not posted, so any synchronous effects are
    // visible once this returns.
    private fun run(target: Any?, value: Any?, argument: Any?, taskId: Int) = DispatchRunnable(target, value, argument, taskId).run()

    private fun errors() = ShadowLog.getLogsForTag("ErrorReporter").map { it.msg }

    @Test
    fun webViewClientEventGoesToDartOnlyWhenRegistered() {
        val sent = ArrayList<Any?>()
        // Fake messenger: each callback write records the channel and the decoded message, then
        // answers with a three-item list holding a code, a message and null.
        val messenger = object : Messenger {
            override fun makeBackgroundTaskQueue(options: QueueOptions?): h_2? = null
            override fun setMessageHandler(channel: String, handler: MessageHandler?, queue: h_2?) {}
            override fun write(channel: String, message: ByteBuffer?) {}
            override fun setMessageHandler(channel: String, handler: MessageHandler?) {}
            override fun writeWithCallback(channel: String, message: ByteBuffer?, callback: messaging.ReplyCallback?) {
                sent += channel
                sent += StandardMessageCodec.INSTANCE.decodeMessage(message)
                callback!!.reply(StandardMessageCodec.INSTANCE.encodeMessage(listOf("denied", "no cert", null)))
            }
        }
        val registry = InstanceRegistry()
        val client = WebViewClientImpl(WebViewClientApi(ApiRegistrar(messenger, registry)))
        // A WebResourceRequest whose methods all return null, built as a dynamic proxy.
        val request = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, _, _ -> null } as WebResourceRequest
        run(client, WebView(app), request, 1)
        // Before the client is registered nothing is sent, and exactly one missing-instance error
        // is logged.
        assertTrue(sent.isEmpty() && errors().single().startsWith("missing-instance-error: Callback to `WebViewClient.requestLoading`"))

        registry.add(client)
        run(client, WebView(app), request, 1)
        // Once registered, the callback goes out on the pigeon channel with a three-item argument
        // list.
        assertEquals("dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading", sent[0])
        assertEquals(3, (sent[1] as List<*>).size)
        // The fake's reply is logged as code, colon, message and a trailing space where the null
        // details stand.
        assertEquals("denied: no cert ", errors().last())
    }

    @Test
    fun queueUpdateFindsThePeriodThePlayerIsIn() {
        val a = PeriodId("a")
        val b = PeriodId("b")
        val timeline = MediaTimeline(listOf("a", "b"))
        val tracker = QueueTracker()
        val controller = PlayerController(AnalyticsHub(tracker, PlayerImpl(timeline, 1)))
        // The list builder holds a then b, and a is passed as the period the player is in.
        run(controller, ListBuilder().add(a).add(b), a, 2)
        assertEquals(listOf(listOf(a, b), a, b, timeline), listOf(tracker.r, tracker.u, tracker.t, tracker.timelines[b]))
    }

    @Test
    fun releasedTrackNotifiesListenerAndRetiresExecutor() {
        var released = false
        val executor = Executors.newSingleThreadExecutor()
        // TrackReleaser is seeded with one pending release and this executor; after the release
        // the executor is expected to be shut down and the field cleared.
        TrackReleaser.pendingCount = 1
        TrackReleaser.executor = executor
        @Suppress("DEPRECATION")
        val track = AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, 4096, AudioTrack.MODE_STREAM)
        run(track, Handler(Looper.getMainLooper()), object : ReleaseListener {
            override fun onTrackReleased() { released = true }
        }, 3)
        // The listener call is posted to the main looper, so the looper has to be idled before the
        // flag is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(released && executor.isShutdown)
        assertNull(TrackReleaser.executor)
    }

    @Test
    fun setupReplyRecordsTrackAndRequestsTheNextOne() {
        val out = ByteArrayOutputStream()
        val connection = RtspConnection("rtsp://h/s", listOf("t1", "t2"), StreamWriter(out))
        // The connection knows tracks t1 and t2; a reply for t1 with session S1 must make it send
        // SETUP for t2 with CSeq 1 and the session id, using CRLF line ends and a blank line to
        // close the request.
        run(SetupCallback(RtspSource(connection)), "S1", TrackResponse("t1", "RTP/AVP"), 4)
        assertEquals("SETUP rtsp://h/s/t2 RTSP/1.0\r\nUser-Agent: RtspConnection\r\nCSeq: 1\r\nSession: S1\r\n\r\n", out.toString())
    }

    @Test
    fun scheduledEventIsDecoratedAndPersisted() {
        val store = EventStore()
        val scheduler = EventScheduler(mapOf("cct" to RemoteBackend(mapOf("sdk" to "35"))), store)
        DispatchRunnable(scheduler, TransportTarget("cct"), Tag(), TransportEvent("e")).run()
        // The event is stored under backend cct with that backend's sdk value of 35 merged into
        // it.
        assertEquals(mapOf("cct" to listOf(TransportEvent("e", mapOf("sdk" to "35")))), store.events)
    }

    @Test
    fun adFailuresReachTheListeners() {
        val got = ArrayList<String>()
        // Ids 7, 8 and 9 reach the show, load and initialization failure callbacks; the placement
        // id or error enum comes first and the exception's message or the string becomes the text.
        run(object : IUnityAdsShowListener {
            override fun onUnityAdsShowFailure(p: String?, m: String?) { got += "$p $m" }
        }, "p1", Exception("no fill"), 7)
        run(object : IUnityAdsLoadListener {
            override fun onUnityAdsFailedToLoad(p: String?, m: String?) { got += "$p $m" }
        }, "p2", Exception("timeout"), 8)
        run(object : IUnityAdsInitializationListener {
            override fun onInitializationFailed(e: UnityAdsInitializationError, m: String?) { got += "$e $m" }
        }, UnityAdsInitializationError.INTERNAL_ERROR, "bad key", 9)
        assertEquals(listOf("p1 no fill", "p2 timeout", "INTERNAL_ERROR bad key"), got)
    }

    @Test
    fun attachmentAndReplayOverlay() {
        val bytes = byteArrayOf(7)
        run(null, bytes, "log.txt", 10)
        // Pair compares ByteArray values by reference, so the stored attachment must be this same
        // array, not a copy.
        assertEquals("log.txt" to bytes, NativeScope.attachments.last())

        val holder = i_2()
        val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        run(holder, View(app), bitmap, 11)
        assertTrue(holder.d.callback != null && holder.d.c === bitmap)
    }

    @Test
    fun fontLoadsFromTheSystemProviderAndShutsExecutorDown() {
        val info = ProviderInfo().apply {
            authority = "fonts"
            packageName = "fonts.app"
            name = FontProvider::class.java.name
            applicationInfo = ApplicationInfo().apply { flags = ApplicationInfo.FLAG_SYSTEM; packageName = "fonts.app" }
        }
        shadowOf(app.packageManager).addOrUpdateProvider(info)
        shadowOf(app.packageManager).addIntentFilterForProvider(ComponentName("fonts.app", info.name), IntentFilter("androidx.content.action.LOAD_EMOJI_FONT"))
        // The provider's query returns file id 5, and the content Uri for that id is registered to
        // read the single byte 7.
        shadowOf(app.contentResolver).registerInputStream(Uri.parse("content://fonts/file/5"), ByteArrayInputStream(byteArrayOf(7)))
        val callback = b_2()
        val executor = Executors.newFixedThreadPool(1) as ThreadPoolExecutor
        run(FontLoadRequest(app), callback, executor, 12)
        // awaitTermination returns early once the executor has been shut down and its task is
        // done; the assertion then checks both the font bytes and the shutdown.
        executor.awaitTermination(5, TimeUnit.SECONDS)
        assertTrue(callback.font!!.contentEquals(byteArrayOf(7)) && executor.isShutdown)
    }

    @Test
    fun externalParserOutputBecomesMetadata() {
        val metadata = Metadata()
        // Each pattern maps to a metadata key, and the text of its first group is stored under
        // that key.
        val parser = ExternalParser(mapOf(Pattern.compile("Duration: ([\\d:]+)") to "duration"))
        // The Duration line yields 00:01:02; the group takes only digits and colons, so it stops
        // before the comma.
        run(parser, "Input #0\n  Duration: 00:01:02, bitrate\n".byteInputStream(), metadata, 13)
        assertEquals("00:01:02", metadata.get("duration"))
    }

    @Test
    fun transitionEndCompletesTheOperation() {
        val operation = EffectOperation()
        val effect = TransitionEffect(EffectInfo(operation))
        // The effect is listed in its own operation, and running it with id 14 must mark that
        // operation completed.
        operation.effects += effect
        run(FrameLayout(app), View(app), effect, 14)
        assertTrue(operation.completed)
    }

    @Test
    fun acceptedTagClosesOverlayAndListenersComeOff() {
        val controller = OverlayController(OverlayHost(Logger("overlay")))
        controller.visible = true
        controller.hasFocus = true
        // The overlay starts visible and focused; a session whose tag set contains chat, together
        // with the tag chat, must clear both flags.
        run(controller, ActiveSession(setOf("chat")), "chat", 15)
        assertFalse(controller.visible || controller.hasFocus)

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = View(activity)
        activity.setContentView(view)
        var draws = 0
        val draw = ViewTreeObserver.OnDrawListener { draws++ }
        view.viewTreeObserver.addOnDrawListener(draw)
        // Id 16 with a ViewListeners holding the draw listener removes it, so a later dispatched
        // draw leaves the counter at 0.
        run(view, ViewListeners(draw, null), controller, 16)
        view.viewTreeObserver.dispatchOnDraw()
        assertEquals(0, draws)
    }

    @Test
    fun registerableAppPersistsTokenlessSubscriptionAndReRegisters() {
        val file = File(app.filesDir, "push/subscription.json")
        // Starts from a subscription for a1 with token old; the lambda supplies the new token.
        val registrar = PushRegistrar(PushHost(Logger("push")), lazy { file }, PushSubscription("a1", "old")) { "new" }
        var done = false
        run(registrar, setOf("a1"), Completion { done = true }, 17)
        // The file keeps only the app id, with no token, while the in-memory subscription ends up
        // with token new and the completion runs.
        assertEquals("{\"appId\":\"a1\"}", file.readText())
        assertTrue(done && registrar.currentSubscription()!!.token() == "new")
    }

    @Test
    fun intentIsHandledAndServiceCallRuns() {
        val handler = IntentHandler()
        val completion = TaskResult()
        run(handler, Intent(Intent.ACTION_VIEW, Uri.parse("app://x")), completion, 18)
        // The intent's data Uri string becomes the latest link, and the task result is completed.
        assertTrue(handler.latestLink == "app://x" && completion.isDone)

        var ran = false
        // With id 99 the Runnable passed as the value is run.
        run(a_2(), Runnable { ran = true }, a_2(), 99)
        assertTrue(ran)
    }
}

/**
 * Content provider for the font test: a query whose only selection argument is the emoji font name
 * gets one row with file_id 5, and any other query gets an empty cursor. getType and insert return
 * null, and delete and update report 0 rows.
 */
class FontProvider : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf("file_id")).apply { if (a?.single() == "emojicompat-emoji-font") addRow(arrayOf(5L)) }
    override fun getType(uri: Uri) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}
