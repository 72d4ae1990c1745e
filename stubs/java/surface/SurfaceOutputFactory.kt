// Stand-in for CameraX SurfaceProcessorNode's SurfaceOutputImpl factory lambda (library not served).
package surface

import core.TransformationInfo
import futures.AsyncFunction
import java.util.concurrent.CompletableFuture

class SurfaceOutput(val surface: Any?, val format: Int, val info: TransformationInfo, val edge: SurfaceEdge)

class SurfaceOutputFactory(val edge: SurfaceEdge, val settableSurface: SettableSurface, val format: Int, val info: TransformationInfo, val extra: Any?) : AsyncFunction {
    /**
     * The settableSurface and extra arguments go unused here, whereas CameraX first raises the
     * surface's use count.
     */
    override fun apply(input: Any?): CompletableFuture<*> = CompletableFuture.completedFuture(SurfaceOutput(input, format, info, edge))
}
