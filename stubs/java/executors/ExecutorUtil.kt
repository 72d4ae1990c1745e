// Stand-in for CameraX CameraXExecutors and the kotlinx atomic-flag factory (libraries not served).
package executors

import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

object ExecutorUtil {
    @JvmStatic
    fun newFlag(initial: Boolean): Any? = AtomicBoolean(initial)

    @JvmStatic
    fun direct(): Executor = Executor { it.run() }

    @JvmStatic
    fun mainThread(): Executor = camerautil.CameraExecutors.mainThread()
}
