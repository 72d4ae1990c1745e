// Stand-in for a camera-pipe device session (camera hardware not present): records its release.
package device

open class Session {
    var released = false
        private set

    open fun release() {
        released = true
    }
}
