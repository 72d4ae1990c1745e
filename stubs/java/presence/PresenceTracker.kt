// Stand-in for camera-pipe camera presence state and its camera-id flow collector (library not served).
package presence

import async.JobImpl
import java.util.concurrent.atomic.AtomicBoolean

class PresenceTracker {
    var active = true
    val lock = Any()
    var current: Any? = null
    var count = 0
    val entries = HashMap<String, Any?>()

    fun add(cameraId: String, info: Any?) = synchronized(lock) {
        entries[cameraId] = info
        current = info
        count = entries.size
    }
}

class CameraIdCollector(var job: Any? = JobImpl()) {
    val collecting = AtomicBoolean(true)
}
