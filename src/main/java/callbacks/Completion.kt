/*
 * Declares Completion, a functional interface with a single no-argument invoke.
 */
package callbacks

fun interface Completion {
    fun invoke()
}
