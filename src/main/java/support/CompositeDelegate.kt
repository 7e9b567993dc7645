package support

import android.view.View
import io.sentry.SentryOptions
import io.sentry.SentryStackTraceFactory
import io.sentry.protocol.SentryStackFrame

/** Pre-API-30 insets controller of a view, or (second constructor) Sentry's stack-frame factory. */
class CompositeDelegate {
    private var frames: SentryStackTraceFactory? = null

    constructor(view: View?, mode: Int)

    constructor(options: SentryOptions) {
        frames = SentryStackTraceFactory(options)
    }

    fun getStackFrames(elements: Array<StackTraceElement>?, includeSentryFrames: Boolean): ArrayList<SentryStackFrame>? =
        frames?.getStackFrames(elements, includeSentryFrames)?.let { ArrayList(it) }
}
