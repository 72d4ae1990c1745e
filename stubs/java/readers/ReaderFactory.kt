// Stand-in for CameraX ImageReaderProxys.createIsolatedReader (library not served).
package readers

import android.media.ImageReader

object ReaderFactory {
    @JvmStatic
    fun create(width: Int, height: Int, format: Int, maxImages: Int): ImageReader = ImageReader.newInstance(width, height, format, maxImages)
}
