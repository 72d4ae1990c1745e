// Stand-in for camera-pipe's camera-availability callbackFlow block and the torch quirk lazy lambda (library code).
package app.auth.firebase

import android.hardware.camera2.CameraManager
import devices.CameraManagerProvider
import flows.ProducerScope
import quirks.CameraQuirks
import threading.Threads

class AvailabilityBlock(private val worker: MultiStageWorker, private val continuation: Any?) : (ProducerScope) -> Unit {
    override fun invoke(scope: ProducerScope) {
        val manager = (worker.first as CameraManagerProvider).get()
        val callback = object : CameraManager.AvailabilityCallback() {
            override fun onCameraAvailable(cameraId: String) { scope.trySend(cameraId to true) }
            override fun onCameraUnavailable(cameraId: String) { scope.trySend(cameraId to false) }
        }
        manager.registerAvailabilityCallback((worker.second as Threads).lightweightExecutor, callback)
        scope.awaitClose { manager.unregisterAvailabilityCallback(callback) }
    }
}

class QuirkEvaluator(private val worker: MultiStageWorker, private val tag: Int) : () -> Any? {
    override fun invoke(): Any? = (worker.first as CameraQuirks).contains(CameraQuirks.UW_FLASH_UNDEREXPOSURE)
}
