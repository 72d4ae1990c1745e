// Stand-in for camera-pipe camera-presence fetch and image reader wrapper (library not served; no camera devices here).
package camerapipe

import futureadapter.Completer

class PresenceFetcher(val scope: Any?, private val cameraIds: List<String>) {
    fun fetch(): List<String> = cameraIds.toList()
}

class FetchBlock(private val fetcher: PresenceFetcher, private val completer: Completer, continuation: Any?) : Runnable {
    override fun run() {
        try { completer.set(fetcher.fetch()) } catch (e: Exception) { completer.setException(e) }
    }
}

class ImageReaderHandler(val sink: Sink) {
    fun interface Sink { fun onImage(image: Any) }
}
