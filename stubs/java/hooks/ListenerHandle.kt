// Stand-in for a CameraX encoder listener handle (library not served).
package hooks

fun interface ListenerHandle {
    fun remove()
}
