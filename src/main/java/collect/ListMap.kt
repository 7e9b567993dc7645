/*
 * Collection helpers: argument checks that throw on null or negative input, an insertion-ordered
 * map from a name to its values, and an immutable list. ListBuilder gathers elements in order, and
 * build copies them into a FixedList.
 */
package collect

object Checks {
    fun checkEntryNotNull(key: Any?, value: Any?) {
        if (key == null) {
            throw NullPointerException("null key in entry: null=$value")
        } else if (value == null) {
            throw NullPointerException("null value in entry: $key=null")
        }
    }

    fun checkNonNegative(value: Int, name: String): Int {
        // Example: checkNonNegative(-1, "size") throws IllegalArgumentException "size cannot be
        // negative but was: -1".
        require(value >= 0) { "$name cannot be negative but was: $value" }
        return value
    }
}

/** Insertion-ordered map of a name to its values. */
class ListMap : LinkedHashMap<String, ValueList>() {
    companion object {
        @JvmStatic
        fun create(): ListMap = ListMap()
    }
}

open class ValueList(expectedSize: Int) : ArrayList<String>(expectedSize)

class SizedValueList(expectedSize: Int) : ValueList(expectedSize)

class ListBuilder {
    private val elements = ArrayList<Any?>()

    fun add(element: Any?): ListBuilder {
        elements.add(element)
        return this
    }

    fun build(): FixedList = FixedList.copyOf(elements)
}

/** Immutable list. */
class FixedList private constructor(private val elements: Array<Any?>) : java.util.AbstractList<Any?>() {
    override val size: Int
        get() = elements.size

    override fun get(index: Int): Any? = elements[index]

    companion object {
        @JvmStatic
        fun copyOf(elements: Collection<*>): FixedList = elements as? FixedList ?: FixedList(elements.toTypedArray())
    }
}
