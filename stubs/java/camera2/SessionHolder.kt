// Stand-in for camera2/camera-pipe session state holder and its listener registry (library not served).
package camera2

interface SessionListener

class SessionHolder {
    val registry = Registry()

    class Registry {
        val listeners = LinkedHashSet<SessionListener>()

        fun unregister(listener: SessionListener) = listeners.remove(listener)
    }
}
