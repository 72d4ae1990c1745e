// Stand-in for firebase-common ExecutorsRegistrar shared executors (library not served).
package com.google.firebase.concurrent

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

class ExecutorsRegistrar {
    class LazyExecutor(private val threads: Int, private val name: String) {
        private val executor: ScheduledExecutorService by lazy {
            Executors.newScheduledThreadPool(threads) { r -> Thread(r, name).apply { isDaemon = true } }
        }

        fun get(): Any? = executor
    }

    companion object {
        @JvmField val BG_EXECUTOR = LazyExecutor(4, "Firebase Background")
        /**
         * Firebase's blocking pool is unbounded; this stub fixes it at eight threads.
         */
        @JvmField val BLOCKING_EXECUTOR = LazyExecutor(8, "Firebase Blocking")
        @JvmField val LITE_EXECUTOR = LazyExecutor(2, "Firebase Lite")
    }
}
