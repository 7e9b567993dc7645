// Stand-in for the encrypted entry store's holder: cipher r and SQLite store s, opened from a store name and a key alias.
package io.sentry.internal.debugmeta

import android.content.Context
import app.util.EntryCipher
import app.util.EntryStore

class b_2 {
    @JvmField
    var r: Any? = null

    @JvmField
    var s: Any? = null

    constructor(kind: Int)

    constructor(context: Context?, storeName: String?, keyAlias: String?) {
        r = EntryCipher(keyAlias)
        s = EntryStore(context, storeName)
    }
}
