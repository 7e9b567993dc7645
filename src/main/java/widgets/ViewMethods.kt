package widgets

import android.graphics.Rect
import android.view.View
import java.lang.reflect.Method

object ViewMethods {
    /** View.computeFitSystemWindows(Rect, Rect) made accessible, or null where it is missing. */
    @JvmField
    val fitSystemWindowsMethod: Method? = try {
        View::class.java.getDeclaredMethod("computeFitSystemWindows", Rect::class.java, Rect::class.java).apply { isAccessible = true }
    } catch (e: Exception) {
        null
    }
}
