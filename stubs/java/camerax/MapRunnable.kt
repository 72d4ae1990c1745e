// Stand-in for CameraX SurfaceProcessorNode's input-invalidated lambda (library not served).
package camerax

import outputs.OutputMap
import surface.SurfaceEdge

class MapRunnable(private val map: OutputMap, private val tag: Int) : Runnable {
    override fun run() {
        if (tag == 2) map.values.toList().forEach { (it as SurfaceEdge).invalidate() }
    }
}
