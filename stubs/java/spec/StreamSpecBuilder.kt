// Stand-in for CameraX StreamSpec.Builder (library not served).
package spec

import android.util.Size
import camera.StreamSpec

class StreamSpecBuilder(var resolution: Size, var expectedFrameRate: Int) {
    fun build() = StreamSpec(resolution, expectedFrameRate)
}
