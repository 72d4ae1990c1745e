// Stand-in for camera-pipe CameraId validation (library not served).
package common

object CameraIds {
    fun validate(id: String): String {
        require(id.isNotBlank()) { "Camera id must not be blank" }
        return id
    }
}
