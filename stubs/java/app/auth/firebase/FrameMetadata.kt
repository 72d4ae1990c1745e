// Stand-in for camera-pipe FrameMetadata: the capture-result values of one frame (library not served).
package app.auth.firebase

import android.hardware.camera2.CaptureResult

class FrameMetadata(private val values: Map<CaptureResult.Key<*>, Any?>) {
    fun get(key: CaptureResult.Key<*>): Any? = values[key]
}
