// Stand-in for AndroidX DataStore's DataStoreImpl, its coordinator and cache, and SimpleActor's callbacks (library not served).
package datastore

import app.auth.firebase.MultiStageWorker
import channels.ClosedResult
import channels.EventChannel
import queues.MessageQueue
import sync.SimpleMutex

class DataStoreImpl(@Volatile @JvmField var stored: Any?) {
    private val coordinator = Coordinator()
    @JvmField val inMemoryCache = InMemoryCache()

    fun coordinator() = coordinator

    class Coordinator {
        private val mutex = SimpleMutex()

        suspend fun lock(block: suspend () -> Any?): Any? {
            mutex.lock()
            try { return block() } finally { mutex.unlock(null) }
        }
    }

    class InMemoryCache {
        @Volatile @JvmField var currentState: Any? = null
        /**
         * Always overwrites the cached state, while DataStore's cache keeps the current state
         * unless the new one has a newer version.
         */
        fun tryUpdate(state: Any?) { currentState = state }
    }

    companion object {
        suspend fun readState(store: DataStoreImpl, flag: Boolean): Any? = store.stored
    }
}

fun interface MessageConsumer {
    suspend fun consume(message: Any?)
}

fun interface OnCompletion {
    fun invoke(cause: Throwable?)
}

class CompletionHandler(private val onCompletion: OnCompletion, private val worker: MultiStageWorker) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        onCompletion.invoke(cause)
        val channel = worker.third as EventChannel
        channel.close(cause, false)
        while (channel.poll() !is ClosedResult) (worker.fourth as MessageQueue).remaining.decrementAndGet()
    }
}
