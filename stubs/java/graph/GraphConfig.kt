// Stand-in for camera-pipe CameraGraph.Config, its strict-mode flags, metadata check and ImageReader adapter (library not served).
package graph

import android.hardware.camera2.CameraCharacteristics
import android.media.ImageReader
import android.os.Handler
import android.os.Looper
import android.view.Surface
import camera.ImageSource
import listeners.IndexedListener
import java.util.concurrent.Executor

class GraphConfig(@JvmField val cameraId: String, @JvmField val sessionMode: Int)

class StrictPolicy(@JvmField val enabled: Boolean)

object CameraDetails {
    @JvmStatic
    fun isSupported(details: Map<String, Any?>?): Boolean {
        val level = details?.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL.name) as Int? ?: return false
        return level != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
    }
}

open class ReaderAdapter(@JvmField val reader: ImageReader) : ImageSource {
    override val surface: Surface get() = reader.surface

    override fun setListener(listener: IndexedListener, executor: Executor) {
        reader.setOnImageAvailableListener({ executor.execute { listener.onImageAvailable(this) } }, Handler(Looper.getMainLooper()))
    }

    override fun close() = reader.close()
}
