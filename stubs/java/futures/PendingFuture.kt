// Stand-in for Guava/AndroidX ListenableFuture (library not served): a settable future.
package futures

import java.util.concurrent.CompletableFuture

open class PendingFuture<V> : CompletableFuture<V>()
