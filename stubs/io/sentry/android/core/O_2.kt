// Stand-in for the ID3 frame filter an extractor is given: says which frames (by id) to decode.
package io.sentry.android.core

fun interface O_2 {
    fun accept(frameId: String): Boolean
}
