// Stand-in for camera-pipe CameraDevices and CameraMetadata (library not served).
package cameraid

import android.util.SizeF

class CameraMetadata(@JvmField val cameraId: String, @JvmField val focalLengths: FloatArray, @JvmField val sensorSize: SizeF?)

class CameraDevices(cameras: List<CameraMetadata>) {
    private val byId = cameras.associateBy { it.cameraId }

    companion object {
        fun metadataFor(devices: CameraDevices, cameraId: String): CameraMetadata =
            devices.byId[cameraId] ?: throw IllegalArgumentException("Unknown camera $cameraId")
    }
}
