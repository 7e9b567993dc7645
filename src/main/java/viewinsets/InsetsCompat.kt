/*
 * Wraps platform WindowInsets, which may be null, and reads their system-window insets as
 * EdgeInsets. A builder starts from an InsetsCompat, takes new EdgeInsets through
 * setSystemWindowInsets, and build returns a new InsetsCompat. The API 29 family works through
 * WindowInsets.Builder, while the legacy builder calls replaceSystemWindowInsets on the platform
 * object. RootInsetsReader wraps a view's root insets in the same way.
 */
package viewinsets

import android.graphics.Insets
import android.view.View
import android.view.WindowInsets
import geometry.EdgeInsets

interface InsetsListener {
    fun applyInsets(view: View, insets: InsetsCompat): InsetsCompat
}

/** Window insets as the listeners see them; null platform insets read as zero. */
class InsetsCompat(insets: WindowInsets?) {
    /**
     * The impl keeps the same platform object that toWindowInsets returns.
     */
    @JvmField val impl = InsetsImpl(insets)

    fun toWindowInsets(): WindowInsets? = impl.insets

    companion object {
        /**
         * The view is not read; the insets are wrapped as given.
         */
        @JvmStatic
        fun fromWindowInsets(view: View?, insets: WindowInsets) = InsetsCompat(insets)
    }
}

class InsetsImpl(val insets: WindowInsets?) {
    @Suppress("DEPRECATION")
    fun getSystemWindowInsets(): EdgeInsets = if (insets == null) EdgeInsets.of(0, 0, 0, 0) else
        EdgeInsets.of(insets.systemWindowInsetLeft, insets.systemWindowInsetTop, insets.systemWindowInsetRight, insets.systemWindowInsetBottom)
}

/** Builds a copy of some insets with other system-window insets. */
abstract class InsetsBuilder {
    abstract fun setSystemWindowInsets(insets: EdgeInsets)
    abstract fun build(): InsetsCompat
}

open class InsetsBuilderApi29(source: InsetsCompat) : InsetsBuilder() {
    /**
     * With no source insets it starts from an empty builder, so build yields insets that hold only
     * what was set.
     */
    private val builder = source.toWindowInsets()?.let { WindowInsets.Builder(it) } ?: WindowInsets.Builder()

    @Suppress("DEPRECATION")
    override fun setSystemWindowInsets(insets: EdgeInsets) {
        // Converts the EdgeInsets to platform Insets, keeping the left, top, right, bottom order.
        builder.setSystemWindowInsets(Insets.of(insets.left, insets.top, insets.right, insets.bottom))
    }

    override fun build() = InsetsCompat(builder.build())
}

/**
 * These later API levels add nothing of their own and all build through WindowInsets.Builder.
 */
open class InsetsBuilderApi30(source: InsetsCompat) : InsetsBuilderApi29(source)
open class InsetsBuilderApi31(source: InsetsCompat) : InsetsBuilderApi30(source)
open class InsetsBuilderApi34(source: InsetsCompat) : InsetsBuilderApi31(source)
open class InsetsBuilderApi35(source: InsetsCompat) : InsetsBuilderApi34(source)
class InsetsBuilderApi36(source: InsetsCompat) : InsetsBuilderApi35(source)

/** Before API 29: replaces the insets on a copy of the platform insets. */
class InsetsBuilderLegacy(source: InsetsCompat) : InsetsBuilder() {
    private var insets = source.toWindowInsets()

    @Suppress("DEPRECATION")
    override fun setSystemWindowInsets(insets: EdgeInsets) {
        // replaceSystemWindowInsets returns a new object, so the result must be stored; when the
        // source insets were null they stay null and build wraps null.
        this.insets = this.insets?.replaceSystemWindowInsets(insets.left, insets.top, insets.right, insets.bottom)
    }

    override fun build() = InsetsCompat(insets)
}

object RootInsetsReader {
    /** The root window's insets, or null while the view is not attached. */
    @JvmStatic
    fun getRootWindowInsets(view: View): InsetsCompat? = view.rootWindowInsets?.let { InsetsCompat(it) }
}

/**
 * Holds the view it was given, which may be null; mode is not stored.
 */
class ViewControllerApi30(@JvmField var view: View?, mode: Int)
