// Stand-in for CameraX StreamSpec, CameraInternal and CameraRepository (library not served).
package camera

import android.util.Size
import spec.StreamSpecBuilder

class StreamSpec(val resolution: Size, val expectedFrameRate: Int = 30) {
    fun toBuilder() = StreamSpecBuilder(resolution, expectedFrameRate)
    override fun toString() = "StreamSpec{resolution=$resolution, frameRate=$expectedFrameRate}"
}

interface CameraInternal

class CameraRepository {
    @JvmField val cameras = LinkedHashMap<String, CameraInternal>()
}
