// Stand-in for camera-pipe UseTorchAsFlash (library not served).
package torch

import meta.FrameMetadataSource

interface TorchFlashPolicy {
    suspend fun shouldUseTorchAsFlash(metadataSource: FrameMetadataSource): Boolean
    fun isNotSet(): Boolean
}
