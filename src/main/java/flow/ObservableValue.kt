/*
 * Holds one value in an AtomicReference so reads and updates stay consistent across threads.
 * compareAndSet compares by identity, not equals.
 */
package flow

import java.util.concurrent.atomic.AtomicReference

class ObservableValue(initial: Any?) {
    private val ref = AtomicReference(initial)

    fun getValue(): Any? = ref.get()

    fun compareAndSet(expect: Any?, update: Any?): Boolean = ref.compareAndSet(expect, update)
}

object ObservableValues {
    fun create(initial: Any?): ObservableValue = ObservableValue(initial)
}
