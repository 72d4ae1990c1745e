// Stand-in for Firebase UiExecutor (library not served).
package firebaseconcurrent

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

enum class MainThreadExecutor : Executor {
    INSTANCE;

    override fun execute(command: Runnable) { Handler(Looper.getMainLooper()).post(command) }
}
