/*
 * ObjectWrapper is built here from different arguments, sometimes with an int such as 0, 16, 22 or
 * 23. Each test checks one method for the role those arguments give it, against Robolectric's
 * application, looper and broadcasts. The dependencies include job factory arguments, a message
 * digest, a parser, a broadcast receiver, a latch, an audio renderer, a future, ID3 input, states,
 * header lines and an encrypted store. Tests whose results are posted to the main looper call
 * idle() before they assert.
 */
package app.util

import android.content.*
import android.os.Handler
import android.os.Looper
import androidx.profileinstaller.ProfileInstallReceiver
import audio.*
import collect.ListMap
import com.google.android.gms.tasks.Task
import engine.JobFactoryArgs
import executors.TaskExecutor
import extractor.ExtractorSource
import headers.HeaderBuilder
import io.sentry.SentryOptions
import io.sentry.android.core.O_2
import java.io.EOFException
import java.security.MessageDigest
import java.util.concurrent.*
import jobs.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import pools.ObjectPool
import state.*
import work.ResultFuture

@RunWith(RobolectricTestRunner::class)
class ObjectWrapperTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs every message queued on the main looper, so posted callbacks finish on the test thread
     * before the assertions.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun manifestPackagesOfAnotherVersionAreMixed() {
        // src/test/resources/META-INF/MANIFEST.MF declares a sentry.java package at 0.0.1
        assertTrue(ObjectWrapper(SentryOptions(), 0).checkForMixedVersions())
    }

    @Test
    fun createBuildsAJob() {
        val e = List(4) { TaskExecutor() }
        val l = List(2) { object : JobListener {} }
        val parts = e + l + object : ObjectPool {}
        // parts[6] is the ObjectPool. The assertion checks that create() passes all seven
        // arguments to the PooledJob in this order, and that each call builds a new job.
        val wrapper = ObjectWrapper(JobFactoryArgs(e[0], e[1], e[2], e[3], l[0], l[1], parts[6]), 0)
        val job = wrapper.create() as PooledJob
        assertEquals(parts, listOf(job.diskCacheExecutor, job.sourceExecutor, job.unlimitedExecutor, job.animationExecutor, job.jobListener, job.resourceListener, job.pool))
        assertNotSame(job, wrapper.create())
    }

    @Test
    fun updateDigestsKeyThenLong() {
        val digest = MessageDigest.getInstance("MD5")
        // The key bytes are digested first, then the long as 8 big-endian bytes. 258 is 0x0102,
        // which gives 0,0,0,0,0,0,1,2, so the expected input is 1,0,0,0,0,0,0,1,2.
        ObjectWrapper(16).update(byteArrayOf(1), 258L, digest)
        assertArrayEquals(MessageDigest.getInstance("MD5").digest(byteArrayOf(1, 0, 0, 0, 0, 0, 0, 1, 2)), digest.digest())
    }

    @Test
    fun handleChecksTheParsedReply() {
        val handler = ObjectWrapper(ResponseParser(), 0)
        // A one-element reply becomes a ResultValue holding that element, an empty reply becomes
        // EmptyValue, and two elements throw IllegalStateException.
        assertEquals(5, (handler.handle(arrayListOf(5)) as ResultValue).value)
        assertTrue(handler.handle(arrayListOf<Any>()) is EmptyValue)
        assertThrows(IllegalStateException::class.java) { handler.handle(arrayListOf(1, 2)) }
    }

    @Test
    fun profileResultBecomesTheBroadcastResultCode() {
        val receiver = object : ProfileInstallReceiver() {
            // Calling onResultReceived inside onReceive sets the ordered broadcast's result code
            // to 7, which the final receiver then reads.
            override fun onReceive(c: Context, i: Intent) = ObjectWrapper(this, 0).onResultReceived(7, null)
        }
        var code = 0
        val last = object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) {
                code = resultCode
            }
        }
        app.registerReceiver(receiver, IntentFilter("profile"), Context.RECEIVER_NOT_EXPORTED)
        // Starts with result code 0 and names last as the final receiver, and idle() delivers to
        // both receivers.
        app.sendOrderedBroadcast(Intent("profile").setPackage(app.packageName), null, last, null, 0, null, null)
        idle()
        assertEquals(7, code)
    }

    @Test
    fun completionCountsDown() {
        val latch = CountDownLatch(1)
        // Any Task, even one with no content, counts the latch down from 1 to 0.
        ObjectWrapper(latch, 0).onComplete(object : Task<Any?>() {})
        assertEquals(0, latch.count)
    }

    @Test
    fun audioSinkErrorReachesTheListenerOnItsHandler() {
        var seen: Exception? = null
        val listener = object : AudioErrorListener {
            override fun onAudioSinkError(error: Exception) {
                seen = error
            }
        }
        val error = Exception()
        // The error passes through AudioRenderer to AudioEventDispatcher, which posts it to its
        // main-looper handler, so seen is set only after idle().
        ObjectWrapper(AudioRenderer(AudioEventDispatcher(Handler(Looper.getMainLooper()), listener)), 0).onAudioSinkError(error)
        idle()
        assertSame(error, seen)
    }

    @Test
    fun firstFailureIsWhatWaitersRead() {
        val future = ResultFuture()
        val error = Exception()
        ObjectWrapper(future, 0).onFailure(error)
        // The second failure does not replace the first, so get() throws an ExecutionException
        // whose cause is the first error.
        ObjectWrapper(future, 0).onFailure(Exception())
        assertSame(error, assertThrows(ExecutionException::class.java) { future.get() }.cause)
    }

    @Test
    fun id3TagAfterJunkIsDecodedAndPeekEndsAfterIt() {
        val frame = byteArrayOf(0xFF.toByte(), 0xFB.toByte(), 0x90.toByte(), 0x64)
        // The tag is a 10-byte header with size 15, followed by a TIT2 frame made of a 10-byte
        // header declaring 5 body bytes and then the byte 3 plus "abcd". The data puts 1 junk byte
        // before the tag, then a 4-byte frame header and 6 padding bytes.
        val tag = "ID3".toByteArray() + byteArrayOf(3, 0, 0, 0, 0, 0, 15) + "TIT2".toByteArray() + byteArrayOf(0, 0, 0, 5, 0, 0, 3) + "abcd".toByteArray()
        val data = byteArrayOf(0) + tag + frame + ByteArray(6)
        val input = object : ExtractorSource {
            var peek = 0
            override fun peek(target: ByteArray, offset: Int, length: Int) {
                // Throws EOFException past the end of the data, the same way a real input runs
                // out.
                if (peek + length > data.size) throw EOFException()
                System.arraycopy(data, peek, target, offset, length)
                peek += length
            }
            override fun resetPeek() { peek = 0 }
            override fun skipPeek(length: Int) { peek += length }
        }
        val tags = ObjectWrapper(22).readId3Metadata(input, O_2 { it == "TIT2" }, 16)!!
        // The frame body is 3 followed by "abcd", so characters 1 to 4 are the text.
        assertEquals("abcd", String(tags.frames.single().second, 1, 4))
        val next = ByteArray(4)
        // Peeking continues from the end of the tag, so the next 4 bytes are the frame header.
        input.peek(next, 0, 4)
        assertArrayEquals(frame, next)
    }

    @Test
    fun stateMovesOnlyToHigherPriorityUntilFinal() {
        val holder = ObjectWrapper(23)
        val two = ProgressState(2)
        holder.updateState(two)
        // Priority 1 after priority 2 is ignored. After FinalState, even ProgressState(9) is
        // ignored.
        holder.updateState(ProgressState(1))
        assertSame(two, holder.getCurrentState())
        val done = FinalState(5)
        holder.updateState(done)
        holder.updateState(ProgressState(9))
        assertSame(done, holder.getCurrentState())
        val odd = ObjectWrapper(23)
        // A State that is neither progress nor final makes the next update throw.
        odd.updateState(object : State(1) {})
        assertThrows(errors.UnexpectedStateException::class.java) { odd.updateState(ProgressState(1)) }
    }

    @Test
    fun headersAreGroupedUnderCanonicalNames() {
        val request = ObjectWrapper("agent", 3, null)
        // "cseq" is stored under "CSeq", after the 3 from the constructor. User-Agent comes first,
        // and a line without a colon is dropped.
        request.addHeaders(listOf("cseq: 4", "X-Extra:a", "no separator"))
        val map = (request.value as HeaderBuilder).map as ListMap
        assertEquals(listOf("User-Agent", "CSeq", "X-Extra"), map.keys.toList())
        assertEquals(listOf("3", "4"), map["CSeq"])
    }

    @Test
    fun entriesAreStoredEncryptedAndReadBackWithTheirKey() {
        val store = ObjectWrapper(app, "entries.db", "alias")
        store.writeEntry("k", "secret")
        assertEquals("secret", store.readEntry("k"))
        val raw = (store.value as io.sentry.internal.debugmeta.b_2).s as EntryStore
        // The store holds something other than the plaintext, and opening the same store under
        // another alias yields an empty string.
        assertNotEquals("secret", raw.read("k"))
        assertEquals("", ObjectWrapper(app, "entries.db", "other").readEntry("k"))
    }

    @Test
    fun sharedHandlerRunsOnOneBackgroundThread() {
        val handler = ObjectWrapper.sharedHandler
        // The same handler comes back on every access, and it runs on a thread other than the main
        // thread.
        assertSame(handler, ObjectWrapper.sharedHandler)
        assertNotSame(Looper.getMainLooper().thread, handler.looper.thread)
    }

    @Test
    fun parsesDurationsAndSizes() {
        // Durations come back in milliseconds: 1.5s becomes 1500 and 250us becomes 0.25. Leading
        // space is allowed, and the minute unit gives null.
        assertEquals(1500.0, ObjectWrapper.parseDuration(" 1.5s")!!, 0.0)
        assertEquals(0.25, ObjectWrapper.parseDuration("250us")!!, 0.0)
        assertNull(ObjectWrapper.parseDuration("5m"))
        // Sizes are binary: 3GB is 3·2^30 bytes and 2KB is 2048, while a non-numeric value gives
        // null.
        assertEquals(3L shl 30, ObjectWrapper.parseByteSize("3GB"))
        assertEquals(2048L, ObjectWrapper.parseByteSize("2KB"))
        assertNull(ObjectWrapper.parseByteSize("xB"))
    }
}
