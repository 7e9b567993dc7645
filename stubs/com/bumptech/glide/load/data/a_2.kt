// Stand-in for Glide's data-fetcher role (e_2) and its local-Uri fetcher (a_2), which opens the Uri through a ContentResolver when asked.
package com.bumptech.glide.load.data

import android.content.ContentResolver
import android.net.Uri
import java.io.FileNotFoundException

interface e_2 {
    fun loadData(): Any
}

/** Mode 0 opens an AssetFileDescriptor, mode 1 an InputStream. */
class a_2(private val resolver: ContentResolver, private val uri: Uri, private val mode: Int) : e_2 {
    override fun loadData(): Any {
        val data = if (mode == 0) resolver.openAssetFileDescriptor(uri, "r") else resolver.openInputStream(uri)
        return data ?: throw FileNotFoundException("No data for $uri")
    }
}
