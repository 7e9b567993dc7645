/*
 * Robolectric tests that build CompositeHandler around many different target objects, most with an
 * extra integer argument, and check one behavior per form. The cases cover reading and deleting
 * stored notification messages, rethrowing nested loading errors, turning view bounds into JSON,
 * creating decoder sessions, building thread records, forwarding activity results to fragments,
 * reading bytes from a stream, logging activity lifecycle events, keeping valid JSON payloads and
 * applying window insets. Each test builds its own handler. The first test also resets a static
 * instance and the app context before use.
 */
package app.bridge

import adquality.*
import android.app.Activity
import android.content.Intent
import android.graphics.*
import android.graphics.drawable.ColorDrawable
import android.view.*
import android.widget.*
import decoding.*
import decor.DecorDelegate
import fragments.*
import imageheaders.*
import io.sentry.SentryOptions
import io.sentry.protocol.SentryThread
import viewinsets.InsetsCompat
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowLog
import java.io.ByteArrayInputStream
import java.io.IOException
import java.util.concurrent.*

@RunWith(RobolectricTestRunner::class)
class CompositeHandlerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun storedMessageIsReadThenRemoved() {
        // The context is set and the singleton cleared before getInstance, so the store is built
        // fresh against this test's application and its preferences.
        appstate.AppContext.context = app
        CompositeHandler.instance = null
        val prefs = app.getSharedPreferences("io.flutter.plugins.firebase.messaging", 0)
        // One stored message under id 7 and an id list of "7,8,"; after removing 7 the list is
        // expected to read "8,", keeping the trailing comma format.
        prefs.edit().putString("7", """{"k":["v",{"n":1}]}""").putString("notification_ids", "7,8,").commit()
        val store = CompositeHandler.getInstance()
        val message = store.getNotificationMessage("7")!!["message"]
        // The decoded message gains a "to" entry holding the id, and the nested JSON array and
        // object come back as List and Map.
        assertEquals(mapOf("to" to "7", "k" to listOf("v", mapOf("n" to 1))), message)
        store.removeNotification("7")
        // After removal the lookup returns null instead of the old message.
        assertNull(store.getNotificationMessage("7"))
        assertEquals("8,", prefs.getString("notification_ids", null))
    }

    @Test
    fun maybeThrowErrorRethrows() {
        val inner = media.LoadingTask(object : loading.ErrorThrower { override fun maybeThrowError() {} })
        // The outer handler wraps a LoadingTask that wraps another handler around inner, so the
        // error has to travel through two layers.
        val outer = CompositeHandler(media.LoadingTask(CompositeHandler(inner, 0)), 0)
        // With no error set the call returns normally, because the inner thrower does nothing.
        outer.maybeThrowError()
        inner.fatalError = IOException("manifest")
        // The very same exception instance, not an equal one, must come out of the outermost call.
        assertSame(inner.fatalError, assertThrows(IOException::class.java) { outer.maybeThrowError() })
    }

    @Test
    fun viewBoundsToJson() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = View(activity)
        // The child is 30 by 20 with a left margin of 5 inside the content frame, so the expected
        // JSON is x 5, width 30 and height 20.
        activity.setContentView(FrameLayout(activity).apply { addView(view, FrameLayout.LayoutParams(30, 20).apply { leftMargin = 5 }) })
        // Measuring and laying out the decor view by hand gives the child real bounds; before
        // layout its width and height are 0.
        activity.window.decorView.measure(0, 0)
        activity.window.decorView.layout(0, 0, 100, 100)
        val json = CompositeHandler(4).viewBoundsToJson(view)
        assertEquals(listOf(5, 30, 20), listOf(json.getInt("x"), json.getInt("width"), json.getInt("height")))
    }

    @Test
    fun newSessionIsFreshEachTime() {
        // The session is expected to take the pair's first value as its config and the second as
        // its pool.
        val handler = CompositeHandler(holders.ValuePair(DecoderConfig(), BufferPool()), 0)
        val session = handler.newSession() as DecoderSession
        val pair = handler.target as holders.ValuePair
        assertEquals(listOf(pair.first, pair.second), listOf(session.config, session.pool))
        // Each call builds a new session object instead of returning the previous one.
        assertNotSame(session, handler.newSession())
    }

    @Test
    fun resolveEmptyNeedsProperties() {
        // A MediaEntry holding any non-null object resolves to the shared EMPTY resolver, while a
        // null inside makes the call throw NullPointerException.
        assertSame(sessions.SessionResolver.EMPTY, CompositeHandler(0).resolveEmpty(common.MediaEntry(Any())))
        assertThrows(NullPointerException::class.java) { CompositeHandler(0).resolveEmpty(common.MediaEntry(null)) }
    }

    @Test
    fun buildThreadsMarksCurrentAndAddsFrames() {
        // Never started; it only supplies a second thread id as a key in the map.
        val other = Thread {}
        val handler = CompositeHandler(support.CompositeDelegate(SentryOptions()), 0)
        val stack = arrayOf(StackTraceElement("a.B", "run", "B.java", 3))
        // The map holds only the other thread, yet the result is expected to include the calling
        // thread too, marked current and with a snapshot stack trace.
        val threads = handler.buildThreads(hashMapOf(other to stack), null, false, true).map { it as SentryThread }
        val current = threads.single { it.id == Thread.currentThread().id }
        val record = threads.single { it.id == other.id }
        assertEquals(listOf(true, true, false), listOf(current.isCurrent, current.stacktrace!!.snapshot, record.isCurrent))
        // The frames come from the supplied StackTraceElement, so its method name becomes the
        // first frame's function.
        assertEquals("run", record.stacktrace!!.frames!![0].function)
    }

    @Test
    fun tagTextIsBracketed() {
        // toString wraps the tag text in angle brackets.
        assertEquals("<tag>", CompositeHandler("tag", 19).toString())
    }

    @Test
    fun resultGoesToTheFragmentThatAsked() {
        val got = ArrayList<Any?>()
        val registry = FragmentRegistry()
        registry.store["f1"] = object : FragmentItem() {
            override fun onResult(requestCode: Int, resultCode: Int, data: Intent?) { got.addAll(listOf(requestCode, resultCode, data)) }
        }
        // Queue order matters: the first record names an id that is not in the store, the second
        // names f1 with request code 5.
        registry.launchedQueue.add(LaunchRecord("gone", 1))
        registry.launchedQueue.add(LaunchRecord("f1", 5))
        val data = Intent("x")
        // Of the three results only the first, with code -1, reaches f1, under request code 5; the
        // two later ones cause no call, so got holds exactly three items.
        for (code in listOf(-1, 0, 0)) CompositeHandler(registry, 0).onActivityResult(results.ActivityOutcome(code, data))
        assertEquals(listOf(5, -1, data), got)
    }

    @Test
    fun byteReaderStopsAtTheEnd() {
        val reader = CompositeHandler(ByteArrayInputStream(byteArrayOf(1, 2, -1, 4, 5, 6, 7)), 0)
        // Big-endian: bytes 1 and 2 give 0x0102, which is 258, and the byte -1 reads back as 255
        // because it is unsigned.
        assertEquals(listOf(0x0102, 255), listOf(reader.readUnsignedShort(), reader.readByte().toInt()))
        // Skips 4 and 5, leaving only 6 and 7.
        assertEquals(2L, reader.skip(2))
        val buffer = ByteArray(4)
        // Asking for 4 bytes with only 2 left returns the count actually read, 2, and the buffer
        // starts with 6 and 7.
        assertEquals(listOf(2, 7), listOf(reader.readFully(4, buffer), buffer[1].toInt()))
        // At the end skip reports 0 instead of throwing, while both reads below throw
        // EndOfStreamException.
        assertEquals(0L, reader.skip(3))
        assertThrows(EndOfStreamException::class.java) { reader.readFully(1, buffer) }
        assertThrows(EndOfStreamException::class.java) { reader.readByte() }
    }

    @Test
    fun activityEventsAreLogged() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        CompositeHandler(0).onCreated(activity)
        CompositeHandler(0).onDestroyed(activity)
        // The log work is expected to run on BackgroundRunner, so waiting up to 5 seconds for an
        // empty task submitted after the two events lets their lines arrive before they are read.
        val done = FutureTask {}
        BackgroundRunner.execute(done)
        done.get(5, TimeUnit.SECONDS)
        // Only the first word of each line is compared; the next check requires the activity's
        // class name in every line.
        assertEquals(listOf("created", "destroyed"), ShadowLog.getLogsForTag("AdQuality").map { it.msg.substringBefore(" ") })
        assertTrue(ShadowLog.getLogsForTag("AdQuality").all { "android.app.Activity" in it.msg })
    }

    @Test
    fun setPayloadKeepsValidJson() {
        val state = PayloadState()
        // Three payloads in turn on one shared state: valid JSON, then text that is not JSON, then
        // an empty string; the last two must not replace the stored object.
        for (payload in listOf("""{"a":1}""", "not json", "")) CompositeHandler(state, 0).setPayload(payload)
        assertEquals(1, state.payload!!.getInt("a"))
    }

    @Test
    fun statusGuardTakesTheTopInset() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val group = object : FrameLayout(activity) {
            // Takes 10 off the top of the insets rect, so a 50 top inset leads to an expected bar
            // margin and guard height of 40.
            override fun computeFitSystemWindows(insets: Rect, local: Rect): Boolean {
                insets.top -= 10
                return false
            }
        }
        val bar = View(activity)
        // A width of -1 is MATCH_PARENT; the bar is 10 high.
        group.addView(bar, FrameLayout.LayoutParams(-1, 10))
        activity.setContentView(group)
        val delegate = DecorDelegate(activity, group).apply { modeBarView = bar }
        val handler = CompositeHandler(delegate, 0)
        // The handler replaces the group's default inset handling, and its result is converted
        // back to platform WindowInsets, which must not be null.
        group.setOnApplyWindowInsetsListener { v, w -> handler.applyInsets(v, InsetsCompat.fromWindowInsets(v, w)).toWindowInsets()!! }
        val result = group.dispatchApplyWindowInsets(WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 50, 0, 0)).build())
        val guard = delegate.guardView!!
        // The returned top inset is 0, so the handler consumed it, and the bar is pushed down by
        // 40.
        assertEquals(listOf(0, 40), listOf(result.systemWindowInsetTop, (bar.layoutParams as ViewGroup.MarginLayoutParams).topMargin))
        // The guard view is shown, is as tall as the bar's 40 offset, and is painted with a fixed
        // colour.
        assertEquals(listOf(View.VISIBLE, 40), listOf(guard.visibility, guard.layoutParams.height))
        assertEquals(0xFF202020.toInt(), (guard.background as ColorDrawable).color)
    }
}
