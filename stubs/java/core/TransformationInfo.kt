// Stand-in for CameraX SurfaceRequest.TransformationInfo and Flutter's StringAttributeType switch map (libraries not served).
package core

import android.graphics.Rect
import android.util.Size
import camera.CameraInternal
import io.flutter.view.StringAttributeType

class TransformationInfo(val resolution: Size, val cropRect: Rect, val camera: CameraInternal?, val rotationDegrees: Int, val mirroring: Boolean)

object TypeOrdinals {
    fun indexOf(type: StringAttributeType): Int = type.ordinal
}
