// Stand-in for AndroidX CallbackToFutureAdapter.Completer (library not served): completes its future.
package completion

import java.util.concurrent.CompletableFuture

class ResultCompleter<T> {
    val future = CompletableFuture<T>()

    fun complete(value: T): Boolean = future.complete(value)

    fun fail(error: Throwable): Boolean = future.completeExceptionally(error)
}
