package media

import loading.ErrorThrower
import java.io.IOException

/** A load in progress: its loader and the fatal error it recorded, if any. */
class LoadingTask(@JvmField val loader: ErrorThrower) {
    @JvmField var fatalError: IOException? = null
}
