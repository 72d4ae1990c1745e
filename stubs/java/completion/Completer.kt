// Stand-in for AndroidX CallbackToFutureAdapter.Completer (library not served).
package completion

import java.util.concurrent.CompletableFuture

class Completer(val future: CompletableFuture<Any?> = CompletableFuture()) {
    fun set(value: Any?): Boolean = future.complete(value)
}
