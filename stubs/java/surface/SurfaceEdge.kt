// Stand-in for CameraX SurfaceEdge, SettableSurface, DefaultSurfaceProcessor and SurfaceProcessorNode.In (library not served).
package surface

import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.view.Surface
import camera.CameraInternal
import camera.StreamSpec
import core.SurfaceRequest
import preconditions.Preconditions
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

class SettableSurface {
    private val future = CompletableFuture<Any?>()
    fun surfaceFuture(): CompletableFuture<Any?> = future

    fun setProvider(source: CompletableFuture<*>) {
        source.whenComplete { v, e -> if (e == null) future.complete(v) else future.completeExceptionally(e) }
    }

    fun close() { future.cancel(false) }
}

class SurfaceEdge(
    val targets: Int, val format: Int, val streamSpec: StreamSpec, val sensorToBufferTransform: Matrix, val hasCameraTransform: Boolean,
    val cropRect: Rect, val rotationDegrees: Int, val targetRotation: Int, val mirroring: Boolean
) {
    val onInvalidatedListeners: MutableList<Runnable> = ArrayList()
    var consumerLinked = false
    var settableSurface = SettableSurface()
        private set
    var closed = false
        private set

    fun addOnInvalidatedListener(listener: Runnable) { onInvalidatedListeners.add(listener) }

    fun checkNotClosed() = Preconditions.checkState("Edge is already closed.", !closed)

    fun createSurfaceRequest(camera: CameraInternal?, flag: Boolean): SurfaceRequest {
        checkNotClosed()
        val request = SurfaceRequest(streamSpec.resolution, camera)
        settableSurface.setProvider(request.surface)
        return request
    }

    /**
     * This has no main-thread check, while CameraX SurfaceEdge requires the main thread here and
     * in its other mutating calls.
     */
    fun invalidate() {
        checkNotClosed()
        settableSurface.close()
        settableSurface = SettableSurface()
        consumerLinked = false
        onInvalidatedListeners.toList().forEach { it.run() }
    }

    fun close() {
        closed = true
        settableSurface.close()
    }

    override fun toString() = "SurfaceEdge{targets=$targets, format=$format, $streamSpec, rotation=$rotationDegrees, mirroring=$mirroring}"
}

class TransformInput(val inputEdge: SurfaceEdge, val outputConfigs: List<*>)

open class SurfaceProcessor(private val glExecutor: Executor = Executor { it.run() }) {
    @JvmField val released = AtomicBoolean(false)
    @JvmField val inputRequests = ArrayList<SurfaceRequest>()
    @JvmField val outputs = ArrayList<Any>()

    fun execute(task: Runnable, onFailure: Runnable) = glExecutor.execute { if (released.get()) onFailure.run() else task.run() }

    // This accepts requests even after release and attaches no frame listener, while
    // DefaultSurfaceProcessor declines requests once released and renders each frame to its
    // outputs.
    open fun onInputSurface(request: SurfaceRequest) {
        val texture = SurfaceTexture(0)
        val surface = Surface(texture)
        inputRequests.add(request)
        request.provideSurface(surface, glExecutor) { surface.release(); texture.release() }
    }

    open fun onOutputSurface(output: Any) { outputs.add(output) }

    fun release() {
        released.set(true)
        inputRequests.forEach { it.markSurfaceSafeToRelease() }
        outputs.clear()
    }
}
