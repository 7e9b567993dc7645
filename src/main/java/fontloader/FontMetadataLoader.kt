package fontloader

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.support.v4.media.session.b_2
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor

class FontConfig(@JvmField val loader: FontMetadataLoader)

/** Loads the emoji font from the provider of [authority] on [executor]. */
class FontMetadataLoader(private val context: Context, private val authority: String) {
    @JvmField val lock = Any()
    @JvmField var executor: Executor? = null

    fun load(callback: LoadCallback) {
        val executor = synchronized(lock) { executor!! }
        executor.execute {
            try {
                val resolver = context.contentResolver
                val base = Uri.parse("content://$authority")
                // The provider answers the font query with the id of the file that holds the font.
                val fileId = resolver.query(base, arrayOf("file_id"), "query = ?", arrayOf("emojicompat-emoji-font"), null)!!.use {
                    it.moveToFirst()
                    it.getLong(0)
                }
                val uri = ContentUris.withAppendedId(Uri.withAppendedPath(base, "file"), fileId)
                callback.onLoaded(resolver.openInputStream(uri)!!.use { it.readBytes() })
            } catch (error: Throwable) {
                callback.onFailed(error)
            }
        }
    }
}

/** Hands the load's outcome to [callback], then shuts [executor] down. */
class LoadCallback(private val callback: b_2, private val executor: ThreadPoolExecutor) {
    fun onLoaded(font: ByteArray) {
        try {
            callback.onLoaded(font)
        } finally {
            executor.shutdown()
        }
    }

    fun onFailed(error: Throwable) {
        try {
            callback.a0(error)
        } finally {
            executor.shutdown()
        }
    }
}
