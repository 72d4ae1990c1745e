// Stand-in for CameraX Threads (library not served): main-thread check and run-on-main.
package androidx.camera.core.impl.utils

import android.os.Handler
import android.os.Looper

object Threads {
    @JvmStatic
    fun checkMainThread() = check(Looper.myLooper() == Looper.getMainLooper()) { "Not in application's main thread" }

    @JvmStatic
    fun runOnMain(r: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run() else check(Handler(Looper.getMainLooper()).post(r)) { "Unable to post to main thread" }
    }
}
