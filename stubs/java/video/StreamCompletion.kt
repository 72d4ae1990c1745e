// Stand-in for CameraX video capture session, output state and stream-update capture callback (library not served).
package video

import camera.StateValue
import cameracore.MutableTags
import cameracore.StreamUpdater
import futureadapter.Completer
import java.util.concurrent.atomic.AtomicBoolean

class CaptureSession

class OutputState {
    var state: StateValue? = null
}

class StreamCompletion(private val done: AtomicBoolean, private val completer: Completer, private val updater: StreamUpdater) {
    fun onCaptureCompleted(tags: MutableTags) {
        if (tags.values["androidx.camera.video.VideoCapture.streamUpdate"] == completer.hashCode() && done.compareAndSet(false, true)) {
            completer.set(null)
            updater.builder.removeCallback(this)
        }
    }
}
