// Stand-in for CameraX BufferCopiedEncodedData (library not served).
package encoder

import java.nio.ByteBuffer

class EncodedDataCopy(data: EncodedData) : EncodedData {
    override val byteBuffer: ByteBuffer = ByteBuffer.allocate(data.byteBuffer.remaining()).put(data.byteBuffer.duplicate()).also { it.flip() }
    override val presentationTimeUs = data.presentationTimeUs
    override val isKeyFrame = data.isKeyFrame
    override fun close() {}
}
