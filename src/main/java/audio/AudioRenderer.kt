package audio

import android.os.Handler

class AudioRenderer(@JvmField val eventDispatcher: AudioEventDispatcher)

/** Hands renderer events to [listener] on [handler] (null: no listener). */
class AudioEventDispatcher(@JvmField val handler: Handler?, @JvmField val listener: AudioErrorListener?)

interface AudioErrorListener {
    fun onAudioSinkError(error: Exception)
}

interface ReleaseListener {
    fun onTrackReleased()
}

/** Delivers one event on the handler thread: 8 an audio-sink error to the dispatcher's listener, 9 a track release. */
class DispatchTask(private val target: Any?, private val error: Exception?, private val kind: Int) : Runnable {
    constructor(target: Any?, kind: Int) : this(target, null, kind)

    override fun run() {
        when (kind) {
            8 -> (target as AudioEventDispatcher).listener?.onAudioSinkError(error!!)
            9 -> (target as ReleaseListener).onTrackReleased()
        }
    }
}
