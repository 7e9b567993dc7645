/*
 * Holds two immutable, untyped values as one pair.
 */
package holders

class ValuePair(@JvmField val first: Any?, @JvmField val second: Any?)
