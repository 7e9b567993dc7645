package layout

import org.json.JSONObject

object BoundsJson {
    /** The on-screen position and size of a view. */
    @JvmStatic
    fun create(x: Int, y: Int, width: Int, height: Int): JSONObject =
        JSONObject().put("x", x).put("y", y).put("width", width).put("height", height)
}
