// Stand-in for Sentry session replay's overlay holder: d draws its bitmap c over the recorded view.
package io.sentry.android.replay.screenshot

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

class i_2 {
    @JvmField val d = OverlayDrawable()
}

class OverlayDrawable : Drawable() {
    @JvmField var c: Any? = null

    override fun draw(canvas: Canvas) {
        (c as? Bitmap)?.let { canvas.drawBitmap(it, 0f, 0f, null) }
    }

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
