/*
 * A one-shot future. A value is stored through HELPER.casValue and released by complete. After
 * that, get returns the value or throws for a Failure.
 */
package futures

import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.atomic.AtomicReference

/** A future whose value is set once; [get] waits for it. */
abstract class AbstractResult {
    private val value = AtomicReference<Any?>()
    private val done = CountDownLatch(1)

    fun get(): Any? {
        // Blocks until complete counts the latch down. casValue must come before complete, or get
        // may return before the value is set.
        done.await()
        val result = value.get()
        if (result is Failure) {
            throw ExecutionException(result.exception)
        }
        return result
    }

    class AtomicHelper {
        fun casValue(future: AbstractResult, expect: Any?, update: Any): Boolean = future.value.compareAndSet(expect, update)
    }

    companion object {
        @JvmField
        val HELPER = AtomicHelper()

        @JvmStatic
        fun complete(future: AbstractResult) {
            future.done.countDown()
        }
    }
}

class Failure(@JvmField val exception: Throwable)
