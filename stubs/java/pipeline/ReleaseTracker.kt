// Stand-in for the CameraX camera repository, observables, camera state registry and DeferrableSurface (library not served).
package pipeline

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import camera.CameraKey
import camera.InfoProvider
import completion.ResultCompleter
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicInteger

open class CameraHandle(private val state: LiveData<Any?> = LiveData()) : InfoProvider {
    override fun stateSource(): LiveData<Any?> = state
}

class ObservedCamera(private val info: InfoProvider = CameraHandle()) {
    fun infoProvider(): InfoProvider = info
}

fun interface StateListener : Observer

interface StateObserver {
    fun onValue(value: Any?)
    fun onError(error: Throwable)
}

class ObservedResult(val value: Any?)

class StateValue(private val future: Future<*>) {
    val value: Any? get() = future.get()
}

class ImmediateState(future: Future<*>) {
    val holder = StateValue(future)
}

class ReleaseTracker(cameras: Collection<ObservedCamera>) {
    val lock = Any()
    val pending: MutableSet<ObservedCamera> = LinkedHashSet(cameras)
    var releaseCompleter: ResultCompleter<Any?>? = ResultCompleter()
    var releaseFuture: Any? = releaseCompleter!!.future
}

class StateRegistry {
    val lock = Any()
    val entries = HashMap<CameraKey, Any?>()
}

class CameraStateObserver {
    val registry = StateRegistry()
}

class ConsumerRegistry {
    val consumers = LinkedHashSet<Any?>()

    fun attach(consumer: Any?) = synchronized(consumers) { consumers.add(consumer) }

    fun detach(consumer: Any?) = synchronized(consumers) { consumers.remove(consumer) }
}

class ManagedSurface {
    val lock = Any()
    val terminationFuture = CompletableFuture<Any?>()
    var closed = false
    var useCount = 0

    /**
     * Counts and logs every creation and also raises the used count, while CameraX
     * DeferrableSurface does this only with debug logging on and leaves the used count unchanged
     * at creation.
     */
    init {
        logRefCount(activeCount.incrementAndGet(), totalCount.incrementAndGet(), "Surface created")
    }

    fun close() = synchronized(lock) {
        closed = true
        if (useCount == 0) terminationFuture.complete(null)
    }

    fun logRefCount(activeCount: Int, totalCount: Int, message: String) {
        Log.d("DeferrableSurface", "$message[total_surfaces=$totalCount, used_surfaces=$activeCount]($this)")
    }

    companion object {
        val activeCount = AtomicInteger()
        val totalCount = AtomicInteger()
    }
}
