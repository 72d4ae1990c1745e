// Stand-in for kotlinx.coroutines Job, Deferred, CompletableDeferred and launch (built on CompletableFuture, not on kotlinx).
package coroutines

import scopes.ContextScope
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture

interface JobHandle {
    fun invokeOnCompletion(handler: (Throwable?) -> Any?): Any?

    fun cancel(cause: CancellationException?)

    fun getCompletedValue(): Any?
}

interface DeferredValue {
    fun getCompleted(): Any?
}

interface CompletableValue

open class CompletableValueImpl : CompletableFuture<Any?>(), JobHandle, DeferredValue, CompletableValue {
    override fun invokeOnCompletion(handler: (Throwable?) -> Any?): Any? = whenComplete { _, e -> handler(e) }

    override fun cancel(cause: CancellationException?) { completeExceptionally(cause ?: CancellationException()) }

    override fun getCompleted(): Any? {
        check(isDone) { "This job has not completed yet" }
        // join wraps a failure in CompletionException, while kotlinx's getCompleted throws the
        // failure itself.
        return join()
    }

    override fun getCompletedValue(): Any? = getCompleted()
}

object Launcher {
    fun launch(scope: ContextScope, context: Any?, block: Runnable, mode: Int): Any? {
        val job = CompletableValueImpl()
        scope.executor.execute {
            try { block.run(); job.complete(Unit) } catch (e: Throwable) { job.completeExceptionally(e) }
        }
        return job
    }
}
