// Stand-in for the CameraX VideoCapture stream-update cancel lambda (library not served).
package tasks

import cameracore.StreamUpdater
import video.StreamCompletion
import java.util.concurrent.atomic.AtomicBoolean

class CancelAction(private val done: AtomicBoolean, private val updater: StreamUpdater, private val callback: StreamCompletion, kind: Int) : Runnable {
    override fun run() {
        if (done.compareAndSet(false, true)) updater.builder.removeCallback(callback)
    }
}
