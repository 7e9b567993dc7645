package common

/** A media item; properties is its local configuration. */
class MediaEntry(@JvmField val properties: Any?)

object StringUtil {
    @JvmStatic
    fun appendAndClose(builder: StringBuilder, text: String?, end: Char): String = builder.append(text).append(end).toString()
}
