// Stand-in for CameraX ScreenFlashWrapper and UseCase.ConfigPair (library not served).
package camerautil

import camera.ScreenFlashListener

class ScreenFlashWrapper {
    val lock = Any()
    var pendingListener: ScreenFlashListener? = null

    fun completePendingListener() {
        synchronized(lock) { pendingListener?.onCompleted(); pendingListener = null }
    }
}

data class ConfigPair(val first: Map<String, Any?>?, val second: Map<String, Any?>?)
