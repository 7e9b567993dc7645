package rtsp

import app.dispatch.DispatchRunnable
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

    inner class Session {
        @JvmField val tracks = SessionTracks()
        @JvmField var tracksChanged = false

        /** Sends SETUP for the next track not set up yet, or PLAY once all are. */
        fun continueSetup() {
            val next = trackIds.firstOrNull { it !in tracks.index.byId }
            val request = if (next != null) "SETUP $uri/$next" else "PLAY $uri"
            DispatchRunnable(writer, "$request RTSP/1.0\r\nSession: $sessionId\r\n\r\n".toByteArray(), null, 5).run()
        }
    }
}
