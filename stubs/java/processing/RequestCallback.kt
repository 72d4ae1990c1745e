// Stand-in for CameraX TakePictureRequest, RequestWithCallback and TakePictureManager (library not served).
package processing

import android.graphics.Bitmap
import app.auth.firebase.MultiStageWorker
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import java.util.concurrent.Future

interface InMemoryCallback {
    fun onPostviewBitmapAvailable(bitmap: Bitmap)
    fun onCaptureSuccess(image: AutoCloseable)
}

class CaptureCallbacks(val executor: Executor, val callback: MultiStageWorker? = null, val inMemory: InMemoryCallback? = null)

class CallbackDispatch(private val callbacks: CaptureCallbacks, private val value: Any?, private val kind: Int) : Runnable {
    override fun run() {
        val target = checkNotNull(callbacks.inMemory)
        if (kind == 0) target.onPostviewBitmapAvailable(value as Bitmap) else target.onCaptureSuccess(value as AutoCloseable)
    }
}

class CaptureRequestState(val callbacks: CaptureCallbacks, val captureFuture: Future<*> = CompletableFuture.completedFuture(null)) {
    var aborted = false
    var completed = false
        private set

    fun markCompleted() {
        check(!completed) { "The callback can only complete once." }
        completed = true
    }
}

class RequestCallback(val requestId: Int, val request: CaptureRequestState)

class RequestQueue {
    val pending = java.util.ArrayDeque<CaptureRequestState>()
}
