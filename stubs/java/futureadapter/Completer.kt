// Stand-in for androidx.concurrent CallbackToFutureAdapter.Completer and Resolver (library not served).
package futureadapter

import listenable.ValueFuture

class Completer {
    val future = ValueFuture()

    fun set(value: Any?) = future.complete(value)

    fun setException(t: Throwable) = future.completeExceptionally(t)

    fun setCancelled() = future.cancel(false)
}

fun interface Resolver {
    fun attachCompleter(completer: Completer): Any?
}
