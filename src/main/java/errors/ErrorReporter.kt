/*
 * Logs reported errors at error level and declares an argument-free IllegalStateException.
 */
package errors

import android.util.Log

object ErrorReporter {
    @JvmStatic
    fun report(code: String, message: String, details: String) {
        Log.e("ErrorReporter", "$code: $message $details")
    }
}

class UnexpectedStateException : IllegalStateException()
