// Stand-in for CaptureNode's image-available listener lambda and pigeon's InstanceManager (libraries not served).
package listeners

import app.auth.firebase.StateHolder
import camera.ImageSource
import dispatch.IndexedDispatcher

class IndexedListener(private val stage: StateHolder, private val index: Int) {
    fun onImageAvailable(source: ImageSource) {
        val out = stage.outputEdge ?: return
        if (stage.request == null) return
        (if (source === stage.secondaryReader?.reader) out.secondaryImageEdge else out.imageEdge).accept(source)
    }
}

class MessageListener(@JvmField val dispatcher: IndexedDispatcher)
