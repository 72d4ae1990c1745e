// Stand-in for camera-pipe threads and presence source, and the CameraX camera types DispatchTask uses (libraries not served).
package camera

import android.os.HandlerThread
import androidx.lifecycle.LiveData
import core.ImageCaptureException
import lazyinit.LazyRef
import presence.CameraIdCollector
import presence.PresenceTracker
import session.SessionGuard
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

class PresenceSource(val lazyHandle: LazyRef<SessionGuard>, val tracker: PresenceTracker = PresenceTracker(), val cameraIdFlow: CameraIdCollector = CameraIdCollector()) {
    val stopped = AtomicBoolean(false)
}

class ShutdownableExecutor(val delegate: ExecutorService) : Executor {
    val lock = Any()

    override fun execute(command: Runnable) = synchronized(lock) { delegate.execute(command) }
}

class CameraWorker(
    val presenceSource: PresenceSource,
    val handlerThread: HandlerThread? = HandlerThread("CXCP").apply { start() },
    val executor: Executor = ShutdownableExecutor(Executors.newSingleThreadExecutor()),
)

class CameraKey(val id: String)

fun interface CaptureConsumer {
    fun onCaptureResult(result: Any?)
}

class CaptureFailure(code: Int, message: String?, cause: Throwable? = null) : ImageCaptureException(code, message, cause)

class ImageFrame(val width: Int, val height: Int) : AutoCloseable {
    var closed = false
        private set

    override fun close() { closed = true }
}

interface InfoProvider {
    fun stateSource(): LiveData<*>
}

class StateUpdate(val state: Int, val error: Throwable? = null)

fun interface StateHandler {
    fun handle(update: StateUpdate)
}

class SurfaceEntry {
    var released = false
        private set

    fun release() {
        check(!released) { "Surface already released" }
        released = true
    }
}
