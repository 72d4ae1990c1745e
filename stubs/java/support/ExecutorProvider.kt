// Stand-in for CameraXExecutors.mainThreadExecutor, geolocator ErrorCodes and a merged release Runnable (libraries not served).
package support

import audio.AudioSource
import futureadapter.Completer
import java.util.concurrent.Executor

object ExecutorProvider {
    fun mainThread(): Executor = camerautil.CameraExecutors.mainThread()
}

object ErrorCodes {
    private val codes = listOf("ACTIVITY_MISSING" to "Activity is missing.",
        "ERROR_WHILE_ACQUIRING_POSITION" to "An unexpected error occurred while trying to acquire the device's position.",
        "LOCATION_SERVICES_DISABLED" to "Location services are disabled.",
        "LOCATION_SUBSCRIPTION_INACTIVE" to "No active location stream subscription found.",
        "PERMISSION_DEFINITIONS_NOT_FOUND" to "No location permissions are defined in the manifest.",
        "PERMISSION_DENIED" to "User denied permissions to access the device's location.",
        "PERMISSION_REQUEST_IN_PROGRESS" to "Already listening for location updates.")

    fun code(n: Int): String = codes[n - 1].first

    fun description(n: Int): String = codes[n - 1].second
}

class TaskRunnable(kind: Int, private val first: Any?, private val second: Any?) : Runnable {
    override fun run() {
        (first as AudioSource).release()
        (second as Completer).set(null)
    }
}
