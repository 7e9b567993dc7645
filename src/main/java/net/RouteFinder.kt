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

object HeaderNames {
    private val NAMES = listOf(
        "Accept", "Allow", "Authorization", "Bandwidth", "Blocksize", "Cache-Control", "Connection", "Content-Base",
        "Content-Encoding", "Content-Language", "Content-Length", "Content-Location", "Content-Type", "CSeq", "Date",
        "Expires", "Location", "Proxy-Authenticate", "Proxy-Require", "Public", "Range", "RTP-Info", "RTCP-Interval",
        "Scale", "Session", "Speed", "Supported", "Timestamp", "Transport", "User-Agent", "Via", "WWW-Authenticate",
    ).associateBy { it.lowercase() }

    /** The standard spelling of a known header name, else [name]. */
    fun canonical(name: String): String = NAMES[name.lowercase()] ?: name
}
