// Stand-in for the CameraX surface-result consumer lambda (library not served).
package surfaces

import android.graphics.SurfaceTexture
import android.view.Surface
import java.util.function.Consumer

class SurfaceCallback(kind: Int, private val surface: Surface, private val texture: SurfaceTexture) : Consumer<Any?> {
    override fun accept(result: Any?) {
        surface.release()
        texture.release()
    }
}
