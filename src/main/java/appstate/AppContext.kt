package appstate

import android.content.Context

object AppContext {
    /** The application context, set by whoever starts the app. */
    @JvmField
    var context: Context? = null
}
