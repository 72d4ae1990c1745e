// Stand-in for kotlinx Job, Job.Key, CoroutineScope and CompletableDeferred<Unit> (library not served).
package jobs

import kotlin.coroutines.CoroutineContext

/**
 * Unlike kotlinx Job, this one has no cancel, no parent and no children; complete just records the
 * cause and runs the handlers once.
 */
open class Job : CoroutineContext.Element {
    override val key: CoroutineContext.Key<*> get() = JobKeys.KEY
    private val handlers = ArrayList<(Throwable?) -> Unit>()
    var isCompleted = false
        private set
    var cause: Throwable? = null
        private set

    fun invokeOnCompletion(handler: (Throwable?) -> Unit): AutoCloseable {
        synchronized(this) { if (!isCompleted) { handlers.add(handler); return AutoCloseable { synchronized(this) { handlers.remove(handler) } } } }
        handler(cause)
        return AutoCloseable {}
    }

    fun complete(cause: Throwable? = null): Boolean {
        val run = synchronized(this) {
            if (isCompleted) return false
            isCompleted = true
            this.cause = cause
            handlers.toList().also { handlers.clear() }
        }
        run.forEach { it(cause) }
        return true
    }
}

object JobKeys {
    @JvmField val KEY = object : CoroutineContext.Key<Job> {}
}

fun interface TaskScope {
    fun context(): CoroutineContext
}

class CompletionSignal {
    @Volatile var isCompleted = false
        private set

    fun complete(value: Unit): Boolean = synchronized(this) { !isCompleted.also { isCompleted = true } }
}
