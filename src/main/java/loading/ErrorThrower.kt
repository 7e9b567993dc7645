package loading

/** Rethrows any pending load failure. */
interface ErrorThrower {
    fun maybeThrowError()
}
