package fragments

import android.content.Intent
import java.util.ArrayDeque

/** The requests fragments launched for a result, oldest first, and the active fragments. */
class FragmentRegistry {
    @JvmField val launchedQueue = ArrayDeque<LaunchRecord>()
    @JvmField val store = FragmentStore()
}

class LaunchRecord(@JvmField val who: String, @JvmField val requestCode: Int)

/** Active fragments by their internal "who" id. */
class FragmentStore : HashMap<String, FragmentItem>() {
    fun findByWho(who: String): FragmentItem? = get(who)
}

/** A fragment's activity-result hook; subclasses handle the result. */
open class FragmentItem {
    open fun onResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}
