// Stand-in for CameraX Recorder's muxing state and RecordingRecord (library not served; the muxer is a list of written samples).
package recording

import encoder.EncodedData
import encoder.EncodedDataCopy
import hooks.ListenerHandle

class RecordingSession

class PendingQueue(private val capacity: Int) {
    val items = ArrayDeque<EncodedData>()

    fun enqueue(item: EncodedData) {
        if (items.size == capacity) items.removeFirst().close()
        items.addLast(item)
    }
}

class Recorder {
    var audioEncoderError: Any? = null
    var audioState = 0
    var mediaMuxer: MutableList<EncodedData>? = null
    var recordingStopping = false
    val pendingAudioData = PendingQueue(60)
    var pendingFirstVideoData: EncodedData? = null
    var listenerHandle: ListenerHandle? = null
    var recordedBytes = 0L

    fun setupAndStartMediaMuxer(session: RecordingSession) {
        val muxer = ArrayList<EncodedData>()
        pendingFirstVideoData?.let { muxer.add(it); pendingFirstVideoData = null }
        muxer.addAll(pendingAudioData.items)
        pendingAudioData.items.clear()
        mediaMuxer = muxer
    }

    /**
     * No file-size limit is checked, unlike CameraX Recorder, so every sample is stored and
     * counted.
     */
    fun writeAudioData(data: EncodedData, session: RecordingSession) {
        recordedBytes += data.byteBuffer.remaining()
        mediaMuxer!!.add(EncodedDataCopy(data))
    }
}
