// Stand-in for CameraX SurfaceProcessorNode.OutConfig (library not served).
package config

import android.graphics.Rect
import android.util.Size

class OutputConfig(val targets: Int, val format: Int, val cropRect: Rect, val size: Size, val rotationDegrees: Int, val mirroring: Boolean) {
    override fun toString() = "OutConfig{targets=$targets, format=$format, cropRect=$cropRect, size=$size, rotationDegrees=$rotationDegrees, mirroring=$mirroring}"
}
