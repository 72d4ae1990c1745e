// Stand-in for CameraX SurfaceRequest (joined with core.SurfaceRequest), Preview.SurfaceProvider, UseCase, Observable.Observer, ScreenFlashListener (library not served).
package camera

import android.net.Uri
import cameracore.CameraDescriptor

typealias SurfaceRequest = core.SurfaceRequest

fun interface SurfaceProvider {
    fun onSurfaceRequested(request: SurfaceRequest)
}

fun interface ScreenFlashListener {
    fun onCompleted()
}

data class StateValue(val value: Any?)

fun interface ValueObserver {
    fun onNewValue(value: StateValue)
}

open class UseCase {
    open fun mergeConfigs(camera: CameraDescriptor, extendedConfig: Map<String, Any?>?, defaultConfig: Map<String, Any?>?): Any? =
        defaultConfig.orEmpty() + extendedConfig.orEmpty()
}

object Conversions {
    fun parse(value: String): Any? = Uri.parse(value).also { require(it.scheme != null) { "Not an absolute URL: $value" } }
}
