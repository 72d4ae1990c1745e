// Stand-in for CameraX video AudioSource (library not served; no audio device here).
package audio

import java.util.concurrent.Executor

class AudioSource(val executor: Executor) {
    var released = false
        private set

    fun release() { released = true }
}
