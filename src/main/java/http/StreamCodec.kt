/*
 * Reads HTTP/1.x response heads from a BufferedReader and keeps the status, headers and exchange
 * in a ResponseBuilder. It also makes named threads. readResponseHeaders parses the status line
 * and then headers up to the blank line. Input that ends midway throws EOFException.
 */
package http

import app.util.ConnectionTracker
import calls.PooledConnection
import java.io.BufferedReader
import java.io.EOFException
import java.net.ProtocolException
import java.util.concurrent.ThreadFactory

object HttpUtil {
    const val clientName = "http"
}

class NamedThreadFactory(private val name: String, private val daemon: Boolean) : ThreadFactory {
    override fun newThread(runnable: Runnable) = Thread(runnable, name).also { it.isDaemon = daemon }
}

class ResponseBuilder(val code: Int, val message: String) {
    val headers = ArrayList<Pair<String, String>>()
    var exchange: ConnectionTracker? = null
}

/** HTTP/1.1 codec reading a response's status line and headers from the connection's input. */
class StreamCodec(private val connection: PooledConnection, private val source: BufferedReader) {
    fun getConnection(): PooledConnection = connection

    /** Returns null for an interim 100 Continue when the caller expects one. */
    fun readResponseHeaders(expectContinue: Boolean): ResponseBuilder? {
        val statusLine = readLine()
        // Example: "HTTP/1.1 404 Not Found" splits into HTTP/1.1, 404 and "Not Found". The limit
        // keeps spaces in the reason phrase, and a missing phrase becomes empty.
        val parts = statusLine.split(' ', limit = 3)
        val code = parts.getOrNull(1)?.toIntOrNull()
        if (!parts[0].startsWith("HTTP/1.") || code == null) {
            throw ProtocolException("Unexpected status line: $statusLine")
        }
        val builder = ResponseBuilder(code, parts.getOrElse(2) { "" })
        while (true) {
            val line = readLine()
            if (line.isEmpty()) break
            val colon = line.indexOf(':')
            // A line with no colon, or one that starts with a colon, fails the whole response
            // instead of being skipped.
            if (colon <= 0) throw ProtocolException("Unexpected header: $line")
            builder.headers.add(line.substring(0, colon).trim() to line.substring(colon + 1).trim())
        }
        // The headers of a 100 response are still consumed, so the next call reads the final
        // response.
        return if (expectContinue && code == 100) null else builder
    }

    private fun readLine(): String = source.readLine() ?: throw EOFException("unexpected end of stream")
}
