/*
 * Holds a view's draw listener and an optional, nullable layout listener.
 */
package observers

import android.view.ViewTreeObserver

class ViewListeners(
    @JvmField val drawListener: ViewTreeObserver.OnDrawListener,
    @JvmField val layoutListener: ViewTreeObserver.OnGlobalLayoutListener?
)
