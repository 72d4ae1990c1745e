// Stand-in for CameraX DualSurfaceProcessor and DualOutConfig (library not served).
package dual

import android.graphics.Rect

open class DualProcessor {
    @JvmField val outputs = ArrayList<Any?>()

    open fun onOutputSurface(output: Any?) {
        outputs.add(output)
    }
}

class OutputPair(@JvmField val primary: Part, @JvmField val secondary: Part) {
    class Part(@JvmField val cropRect: Rect, @JvmField val rotation: Int, @JvmField val mirroring: Boolean, @JvmField val outputFormat: Int)
}
