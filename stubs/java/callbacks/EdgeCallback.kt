// Stand-in for CameraX SurfaceProcessorNode's output-invalidated lambda (library not served).
package callbacks

import app.auth.firebase.MultiStageWorker
import surface.SurfaceEdge

class EdgeCallback(private val worker: MultiStageWorker, private val inputEdge: SurfaceEdge, private val entry: Map.Entry<*, *>, private val tag: Int) : Runnable {
    override fun run() = worker.linkOutputEdge(inputEdge, entry)
}
