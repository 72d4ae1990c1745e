// Stand-in for CameraX CameraXExecutors (library not served).
package camerautil

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

object CameraExecutors {
    private val main by lazy { Handler(Looper.getMainLooper()) }

    fun mainThread(): Executor = Executor { main.post(it) }
}
