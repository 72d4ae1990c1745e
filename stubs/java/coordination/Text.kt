// Stand-in for CameraX CameraCoordinator, UseCaseConfigFactory and a string-concatenation helper (libraries not served).
package coordination

open class CameraCoordinator {
    var cameraOperatingMode = 0
}

fun interface UseCaseConfigFactory {
    fun getConfig(captureType: Int, captureMode: Int): Any?
}

object Text {
    fun join(a: String, b: String?, c: String): String = a + b + c
}
