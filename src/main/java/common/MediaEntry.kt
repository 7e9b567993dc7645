package common

/** A media item; properties is its local configuration. */
class MediaEntry(@JvmField val properties: Any?)

object StringUtil {
    @JvmStatic
    fun appendAndClose(builder: StringBuilder, text: String?, end: Char): String = builder.append(text).append(end).toString()
}

/** A timeline: the uids of its periods, in order. */
class MediaTimeline(@JvmField val periodUids: List<Any?>)
