// Stand-in for CameraX Futures.nonCancellationPropagating (library not served).
package futures

import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor

object FutureUtil {
    class Wrapped(private val future: CompletableFuture<*>) {
        fun addListener(listener: Runnable, executor: Executor) {
            future.whenComplete { _, _ -> executor.execute(listener) }
        }
    }

    @JvmStatic
    fun wrap(future: CompletableFuture<*>): Wrapped = Wrapped(future)
}
