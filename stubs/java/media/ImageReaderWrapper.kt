// Stand-in for CameraX MetadataImageReader, SafeCloseImageReaderProxy, ImmediateSurface, DynamicRange and the CaptureNode callback adapter (library not served).
package media

import android.media.ImageReader
import android.util.Size
import android.view.Surface
import app.auth.firebase.StateHolder
import camera.CaptureCallback
import camera.DeferredSurface
import camera.ImageSource
import graph.ReaderAdapter

typealias OutputSpec = core.TransformationInfo

class ImageReaderWrapper(width: Int, height: Int, format: Int, maxImages: Int) : ReaderAdapter(ImageReader.newInstance(width, height, format, maxImages)) {
    @JvmField var lastResult: Any? = null

    /**
     * Only the latest capture result is kept, unlike CameraX MetadataImageReader, which pairs
     * results with images by timestamp.
     */
    @JvmField val callback: CaptureCallback = object : CaptureCallback() {
        override fun onCaptureCompleted(result: Any?) {
            lastResult = result
        }
    }
}

class CaptureCallbackAdapter(private val stage: StateHolder, private val index: Int) : CaptureCallback() {
    @JvmField var completed = 0

    override fun onCaptureCompleted(result: Any?) {
        if (stage.request != null) completed++
    }
}

class GuardedReader(@JvmField val reader: ImageSource) {
    @JvmField var isClosed = false

    @Synchronized
    fun safeClose() {
        if (!isClosed) {
            isClosed = true
            reader.close()
        }
    }
}

class ImmediateSurface(@JvmField val surface: Surface, @JvmField val size: Size, @JvmField val format: Int) : DeferredSurface()

data class ColorRange(val encoding: Int, val bitDepth: Int)
