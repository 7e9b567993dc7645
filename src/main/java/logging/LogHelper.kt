/*
 * Logs messages at info level under a fixed tag; logError joins the prefix, the error's string and
 * the suffix into one line.
 */
package logging

import android.util.Log

class Logger(private val tag: String) {
    fun log(message: String) {
        Log.i(tag, message)
    }
}

object LogHelper {
    fun logError(prefix: String, error: Throwable, suffix: Char, logger: Logger) {
        logger.log("$prefix$error$suffix")
    }
}
