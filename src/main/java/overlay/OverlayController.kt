/*
 * Tracks an overlay window's visibility and focus flags; close only clears the visible flag, and
 * its animated argument changes nothing.
 */
package overlay

import logging.Logger

class OverlayHost(@JvmField val logger: Logger)

/** Visibility and focus of an overlay window. */
class OverlayController(@JvmField val host: OverlayHost) {
    @JvmField var visible = false
    @JvmField var hasFocus = false

    fun isVisible(): Boolean = visible

    fun updateFocus(focus: Boolean) {
        hasFocus = focus
    }

    fun close(animated: Boolean) {
        visible = false
    }
}
