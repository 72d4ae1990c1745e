// Stand-in for CameraX TransformUtils and the processor's provide-input-surface lambda (library not served).
package camerautil

import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.util.Size
import core.SurfaceRequest
import surface.SurfaceProcessor

object TransformUtils {
    private val NORMALIZED = RectF(-1f, -1f, 1f, 1f)

    fun getRectToRect(source: RectF, target: RectF, rotationDegrees: Int, mirroring: Boolean): Matrix {
        val m = Matrix()
        m.setRectToRect(source, NORMALIZED, Matrix.ScaleToFit.FILL)
        m.postRotate(rotationDegrees.toFloat())
        if (mirroring) m.postScale(-1f, 1f)
        val toTarget = Matrix()
        toTarget.setRectToRect(NORMALIZED, target, Matrix.ScaleToFit.FILL)
        m.postConcat(toTarget)
        return m
    }

    fun sizeToRectF(size: Size) = RectF(0f, 0f, size.width.toFloat(), size.height.toFloat())
    /**
     * Unlike CameraX, which rejects rotations that are not multiples of 90, this stub accepts any
     * value, so 45 leaves the size unswapped.
     */
    fun rotateSize(rotationDegrees: Int, size: Size) = if (rotationDegrees % 180 != 0) Size(size.height, size.width) else size
    fun rectToSize(rect: Rect) = Size(rect.width(), rect.height())
    fun sizesMatch(a: Size, b: Size) = a.width == b.width && a.height == b.height
}

class IndexedRunnable(private val tag: Int, private val a: Any?, private val b: Any?) : Runnable {
    override fun run() {
        if (tag == 3) (a as SurfaceProcessor).onInputSurface(b as SurfaceRequest)
    }
}
