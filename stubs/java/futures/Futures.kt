// Stand-in for CameraX Futures with its AsyncFunction and FutureCallback (library not served).
package futures

import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionException
import java.util.concurrent.Executor

fun interface AsyncFunction {
    fun apply(input: Any?): CompletableFuture<*>
}

interface FutureCallback {
    fun onSuccess(result: Any?)
    fun onFailure(t: Throwable)
}

object Futures {
    fun transformAsync(input: CompletableFuture<*>, function: AsyncFunction, executor: Executor): CompletableFuture<Any?> =
        (input as CompletableFuture<Any?>).thenComposeAsync({ function.apply(it) as CompletableFuture<Any?> }, executor)

    fun addCallback(future: CompletableFuture<*>, callback: FutureCallback, executor: Executor) {
        future.whenCompleteAsync({ v, e ->
            if (e == null) callback.onSuccess(v) else callback.onFailure((e as? CompletionException)?.cause ?: e)
        }, executor)
    }
}
