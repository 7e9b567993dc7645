/*
 * Wraps an optional Sentry stack-trace factory and returns its frames as a new ArrayList; an
 * instance built through the view constructor holds no factory.
 */
package support

import android.view.View
import io.sentry.SentryOptions
import io.sentry.SentryStackTraceFactory
import io.sentry.protocol.SentryStackFrame

/** Pre-API-30 insets controller of a view, or (second constructor) Sentry's stack-frame factory. */
class CompositeDelegate {
    private var stackTraceFactory: SentryStackTraceFactory? = null

    /**
     * Sets no factory, so getStackFrames then always returns null.
     */
    constructor(view: View?, mode: Int)

    constructor(options: SentryOptions) {
        stackTraceFactory = SentryStackTraceFactory(options)
    }

    /**
     * Returns null when there is no factory or the factory returns null, and otherwise a copy of
     * the factory's list.
     */
    fun getStackFrames(elements: Array<StackTraceElement>?, includeSentryFrames: Boolean): ArrayList<SentryStackFrame>? =
        stackTraceFactory?.getStackFrames(elements, includeSentryFrames)?.let { ArrayList(it) }
}
