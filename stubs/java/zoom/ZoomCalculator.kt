// Stand-in for camera-pipe's intrinsic zoom ratio calculator (library not served).
package zoom

import android.util.SizeF
import cameraid.CameraMetadata

class ZoomCalculator(private val defaultCamera: CameraMetadata?) {
    fun defaultViewAngle(metadata: CameraMetadata): Float {
        val m = defaultCamera ?: metadata
        return viewAngle(focalLength(m), sensorSize(m)).toFloat()
    }

    companion object {
        fun viewAngle(focalLength: Float, sensorSize: SizeF): Int {
            require(focalLength > 0 && sensorSize.width > 0) { "Focal length and sensor size must be positive" }
            return Math.toDegrees(2 * Math.atan(sensorSize.width / (2.0 * focalLength))).toInt()
        }

        fun focalLength(metadata: CameraMetadata): Float = metadata.focalLengths.firstOrNull() ?: throw IllegalStateException("No focal length")
        fun sensorSize(metadata: CameraMetadata): SizeF = metadata.sensorSize ?: throw IllegalStateException("No sensor size")
    }
}
