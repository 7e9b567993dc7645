// Stand-in for Sentry's native (NDK) scope: attachments are kept in this process instead of the native library.
package io.sentry.ndk

object NativeScope {
    @JvmField
    val attachments = ArrayList<Pair<String?, ByteArray>>()

    @JvmStatic
    fun nativeAddAttachmentBytes(bytes: ByteArray, filename: String?) {
        synchronized(attachments) { attachments.add(filename to bytes) }
    }
}
