// Stand-in for OneSignal's application service: runs the tasks it is handed.
package com.onesignal.core.internal.application.impl

class a_2 {
    fun a(task: Runnable) {
        task.run()
    }
}
