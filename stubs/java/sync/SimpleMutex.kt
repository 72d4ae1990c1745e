// Stand-in for kotlinx Mutex: suspends lockers in FIFO order until unlocked (library not served).
package sync

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class SimpleMutex {
    private val waiters = ArrayDeque<Continuation<Unit>>()
    var isLocked = false
        private set

    suspend fun lock() {
        synchronized(this) { if (!isLocked) { isLocked = true; return } }
        suspendCoroutine { c ->
            val now = synchronized(this) { if (!isLocked) { isLocked = true; true } else { waiters.addLast(c); false } }
            if (now) c.resume(Unit)
        }
    }

    /**
     * The owner argument is ignored here, whereas kotlinx Mutex throws IllegalStateException when
     * it does not match the holder.
     */
    fun unlock(owner: Any?) {
        val next = synchronized(this) {
            check(isLocked) { "This mutex is not locked" }
            waiters.removeFirstOrNull() ?: null.also { isLocked = false }
        }
        next?.resume(Unit)
    }
}
