// Stand-in for CameraX core: VideoCapture stream-update state, MutableTagBundle, CameraInfoInternal, ImageReaderProxy (library not served).
package cameracore

import video.StreamCompletion

open class CameraDescriptor

class MutableTags {
    val values = HashMap<String, Any?>()
}

class StreamUpdater {
    val builder = SessionBuilder()

    class SessionBuilder {
        val config = MutableTags()
        val callbacks = ArrayList<Any>()

        fun addCallback(callback: StreamCompletion) { callbacks.add(callback) }

        fun removeCallback(callback: Any) { callbacks.remove(callback) }
    }
}

fun interface ImageReaderProxy {
    fun acquireLatestImage(): Any?
}

fun interface ImageAvailableListener {
    fun onImageAvailable(reader: ImageReaderProxy)
}
