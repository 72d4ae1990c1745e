// Stand-in for CameraX SurfaceProcessorNode's release lambda: closes every output edge (library not served).
package tasks

import app.auth.firebase.MultiStageWorker
import outputs.OutputMap
import surface.SurfaceEdge

class BoundRunnable(val owner: Any?, val kind: Int) : Runnable {
    override fun run() {
        if (kind == 24) ((owner as MultiStageWorker).third as OutputMap?)?.values?.forEach { (it as SurfaceEdge).close() }
    }
}
