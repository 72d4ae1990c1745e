// Stand-in for CameraX CameraCaptureCallbacks.createComboCallback (library not served).
package compose

import camera.CaptureCallback

object Callbacks {
    @JvmStatic
    fun combine(first: CaptureCallback, second: CaptureCallback): CaptureCallback = object : CaptureCallback() {
        // Only completion is passed on to both callbacks, while CameraX's combo callback also
        // forwards the other capture events.
        override fun onCaptureCompleted(result: Any?) {
            first.onCaptureCompleted(result)
            second.onCaptureCompleted(result)
        }
    }
}
