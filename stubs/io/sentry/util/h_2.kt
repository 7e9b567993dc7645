// Stand-in for an obfuscated task-queue handle: runs posted tasks in order on its own background threads (created on first use).
package io.sentry.util

import java.util.concurrent.Executors

class h_2(threads: Int) {
    private val executor = Executors.newFixedThreadPool(threads) { task -> Thread(task).apply { isDaemon = true } }

    fun execute(task: Runnable) = executor.execute(task)
}
