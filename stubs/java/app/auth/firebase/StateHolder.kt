// Stand-in for CameraX CaptureNode state / Firebase ComponentContainer and the camera-pipe and channel helpers this package names.
package app.auth.firebase

import callbacks.BatchListener
import camera.ImageSource
import capture.CaptureInput
import capture.CaptureOutput
import graph.GraphConfig
import graph.StrictPolicy
import media.GuardedReader
import support.GraphListener
import threads.ThreadPools

class StateHolder {
    @JvmField var request: Any? = null
    @JvmField var directReader: ImageSource? = null
    @JvmField var inputEdge: CaptureInput? = null
    @JvmField var primaryReader: GuardedReader? = null
    @JvmField var secondaryReader: GuardedReader? = null
    @JvmField var outputEdge: CaptureOutput? = null
    @JvmField val components = HashMap<Any, Any?>()

    fun get(key: Any): Any? = components[key] ?: throw IllegalArgumentException("No component registered for $key")
}

class CameraQuirks(@JvmField val metadataProvider: MetadataProvider) {
    class MetadataProvider {
        @JvmField val metadata = HashMap<String, Map<String, Any?>>()

        fun lookup(cameraId: String): Map<String, Any?>? = metadata[cameraId]
    }
}

open class CaptureSessionHandle(@JvmField val id: String)

class SessionProcessor(
    @JvmField val session: CaptureSessionHandle, @JvmField val threads: ThreadPools, @JvmField val sessionMode: Int,
    @JvmField val streamToSurfaceMap: Map<*, *>, @JvmField val outputToSurfaceMap: Map<*, *>, @JvmField val listener: GraphListener?,
    @JvmField val strictMode: StrictPolicy, @JvmField val supported: Boolean,
)

fun interface FlowSource : BatchListener

class CloseHandler(private val handler: RequestHandler, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(element: Any?) {
        if (kind == 3) (handler.first as BatchListener).invoke(listOf(element))
    }
}
