package decor

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

/** Sub-decor state of the status-guard insets listener: action-mode bar, status guard, overlay flag. */
class DecorDelegate(@JvmField val context: Context, @JvmField val decorGroup: ViewGroup) {
    @JvmField var modeBarView: View? = null
    @JvmField var insetsRect: Rect? = null
    @JvmField var outRect: Rect? = null
    @JvmField var guardView: View? = null
    @JvmField var overlayEnabled = false
}
