// Stand-in for CameraX SurfaceEdge (dual-output side), its SettableSurface and the SurfaceOutput factory lambda (library not served).
package surfaces

import android.util.Size
import futures.AsyncFunction
import media.OutputSpec
import java.util.concurrent.CompletableFuture

class OutputEdge(@JvmField val streamSpec: Spec, @JvmField val hasCamera: Boolean) {
    class Spec(@JvmField val resolution: Size)

    class Provider {
        private val future = CompletableFuture<Any?>()

        fun surfaceFuture(): CompletableFuture<Any?> = future
    }

    @JvmField val provider = Provider()
    @JvmField var linked = false
    @JvmField var closed = false

    fun checkNotClosed() = check(!closed) { "Edge is already closed." }
}

class DualOutput(@JvmField val surface: Any?, @JvmField val format: Int, @JvmField val size: Size, @JvmField val primary: OutputSpec, @JvmField val secondary: OutputSpec?)

class LinkFunction(private val edge: OutputEdge, private val provider: OutputEdge.Provider, private val format: Int, private val primary: OutputSpec, private val secondary: OutputSpec?) : AsyncFunction {
    override fun apply(input: Any?): CompletableFuture<*> {
        if (edge.closed) return CompletableFuture<Any?>().apply { completeExceptionally(IllegalStateException("Edge is already closed.")) }
        return CompletableFuture.completedFuture(DualOutput(input, format, edge.streamSpec.resolution, primary, secondary))
    }
}
