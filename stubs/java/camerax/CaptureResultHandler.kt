// Stand-in for the Flutter camera plugin's image-capture result helpers (plugin not served).
package camerax

import android.os.Handler
import android.os.Looper
import core.ImageCaptureException

fun interface CaptureCallback {
    fun onError(error: ImageCaptureException)
}

object CaptureErrors {
    fun report(error: ImageCaptureException, callback: CaptureCallback?) {
        callback?.onError(error)
    }
}

class MainThreadBridge {
    fun runOnMainThread(task: Runnable) {
        Handler(Looper.getMainLooper()).post(task)
    }
}

class PluginRegistrar(val bridge: MainThreadBridge = MainThreadBridge())

class CaptureResultHandler(val registrar: PluginRegistrar = PluginRegistrar()) {
    val cameraErrors = ArrayList<String>()

    fun onCameraError(message: String) {
        cameraErrors.add(message)
    }
}

class PendingTask(val kind: Int, val handler: Any?, val message: Any?) : Runnable {
    override fun run() {
        if (kind == 2) (handler as CaptureResultHandler).onCameraError(message as String)
    }
}
