// Stand-in for EmojiCompat's metadata-loader callback: keeps the loaded font or the failure.
package android.support.v4.media.session

class b_2 {
    @JvmField var font: ByteArray? = null
    @JvmField var error: Throwable? = null

    fun onLoaded(font: ByteArray) {
        this.font = font
    }

    fun a0(error: Throwable) {
        this.error = error
    }
}
