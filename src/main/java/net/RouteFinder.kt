package net

import java.io.IOException

class RouteFinder {
    /** Failures seen on this finder's routes, for retry decisions. */
    val failures = ArrayList<IOException>()

    @Synchronized
    fun trackFailure(e: IOException) {
        failures.add(e)
    }
}
