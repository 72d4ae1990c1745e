// Stand-in for camera-pipe's CameraManager provider (library not served).
package devices

import android.hardware.camera2.CameraManager

class CameraManagerProvider(private val manager: CameraManager) {
    fun get() = manager
}
