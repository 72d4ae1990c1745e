// Stand-in for kotlinx-coroutines Channel (unlimited) and its factory, with its ChannelResult helpers (library not served).
package channels

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

open class ClosedResult(@JvmField val cause: Throwable?)

object ChannelResults {
    @JvmStatic
    fun check(result: Any?) {
        if (result is ClosedResult) throw result.cause ?: IllegalStateException("Trying to call 'getOrThrow' on a failed channel result")
    }
}

/**
 * Capacity is ignored and the channel is always unbounded, unlike kotlinx-coroutines, where
 * capacity sets the buffer size or rendezvous mode.
 */
fun Channel(capacity: Int, onUndeliveredElement: ((Any?) -> Unit)? = null): EventChannel = EventChannel(onUndeliveredElement)

class EventChannel(private val onUndelivered: ((Any?) -> Unit)?) {
    private val queue = ArrayDeque<Any?>()
    private val waiters = ArrayDeque<Continuation<Any?>>()
    private var closed = false
    private var cause: Throwable? = null

    fun offer(event: Any?): Any? {
        val waiter: Continuation<Any?>?
        synchronized(this) {
            if (closed) {
                onUndelivered?.invoke(event)
                return ClosedResult(cause)
            }
            waiter = waiters.removeFirstOrNull()
            if (waiter == null) queue.addLast(event)
        }
        waiter?.resume(event)
        return Unit
    }

    fun close(cause: Throwable?, flag: Boolean): Boolean {
        val pending = synchronized(this) {
            if (closed) return false
            closed = true
            this.cause = cause
            waiters.toList().also { waiters.clear() }
        }
        pending.forEach { it.resumeWithException(cause ?: IllegalStateException("Channel was closed")) }
        return true
    }

    @Synchronized
    fun poll(): Any? = if (queue.isEmpty()) ClosedResult(if (closed) cause else null) else queue.removeFirst()

    suspend fun receive(): Any? = suspendCoroutine { c ->
        val r = synchronized(this) {
            when {
                queue.isNotEmpty() -> Result.success(queue.removeFirst())
                // A close without a cause fails receivers with IllegalStateException here;
                // kotlinx-coroutines throws ClosedReceiveChannelException.
                closed -> Result.failure(cause ?: IllegalStateException("Channel was closed"))
                else -> null.also { waiters.addLast(c) }
            }
        }
        if (r != null) c.resumeWith(r)
    }
}
