// Stand-in for Guava ListenableFuture, with a settable implementation (library not served).
package listenable

import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor

interface Listenable {
    fun addListener(listener: Runnable, executor: Executor)
}

class ValueFuture : CompletableFuture<Any?>(), Listenable {
    override fun addListener(listener: Runnable, executor: Executor) {
        whenComplete { _, _ -> executor.execute(listener) }
    }
}
