package services

import com.onesignal.core.internal.application.impl.a_2

/** A task the application service runs for [owner]. */
class ServiceCall(self: a_2, private val runnable: Runnable, owner: a_2) : Runnable {
    override fun run() {
        runnable.run()
    }
}
