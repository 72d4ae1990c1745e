// Stand-in for CameraX EncoderCallback, EncodedData and the encoder output-config update (library not served).
package encoder

import hooks.ListenerHandle
import java.nio.ByteBuffer

interface EncoderCallback {
    fun onAudioData(data: EncodedData)
    fun onFrameMetadata(update: OutputConfigUpdate)
    fun onRelease()
    fun setCameraListener(handle: ListenerHandle)
}

interface EncodedData {
    val byteBuffer: ByteBuffer
    val presentationTimeUs: Long
    val isKeyFrame: Boolean
    fun close()
}

open class OutputConfigUpdate(@JvmField val mediaFormat: Any?)
