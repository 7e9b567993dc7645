/*
 * Reports whether a view is currently attached to a window.
 */
package viewutil

import android.view.View

object ViewState {
    fun isAttached(view: View): Boolean = view.isAttachedToWindow
}
