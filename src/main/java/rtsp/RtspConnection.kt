package rtsp

import app.dispatch.DispatchRunnable
import app.util.ObjectWrapper
import collect.ListMap
import headers.HeaderBuilder
import java.io.OutputStream

class SetupCallback(@JvmField val owner: RtspSource)

class RtspSource(@JvmField val client: RtspConnection)

/** Reply to a SETUP: the track it set up and its transport. */
class TrackResponse(private val trackId: String, private val transport: String?) {
    fun trackId(): String = trackId

    fun trackInfo(): String? = transport
}

class StreamWriter(@JvmField val output: OutputStream)

class TrackIndex {
    @JvmField val byId = HashMap<String, String>()
}

class SessionTracks {
    @JvmField val index = TrackIndex()
}

/** RTSP control connection: sets up each announced track of [uri], then plays. */
class RtspConnection(private val uri: String, private val trackIds: List<String>, private val writer: StreamWriter) {
    @JvmField var sessionId: String? = null
    @JvmField val session = Session()
    private var sequence = 0

    inner class Session {
        @JvmField val tracks = SessionTracks()
        @JvmField var tracksChanged = false

        /** Sends SETUP for the next track not set up yet, or PLAY once all are. */
        fun continueSetup() {
            val next = trackIds.firstOrNull { it !in tracks.index.byId }
            val request = StringBuilder(if (next != null) "SETUP $uri/$next RTSP/1.0\r\n" else "PLAY $uri RTSP/1.0\r\n")
            val headers = (ObjectWrapper("RtspConnection", ++sequence, sessionId).value as HeaderBuilder).map as ListMap
            headers.forEach { (name, values) -> values.forEach { request.append("$name: $it\r\n") } }
            DispatchRunnable(writer, request.append("\r\n").toString().toByteArray(), null, 5).run()
        }
    }
}
