// Stand-in for CameraX Logger (library not served).
package corelog

import android.util.Log

object Logger {
    fun debug(tag: String, message: String) { Log.d(tag, message) }
    fun warn(tag: String, message: String, t: Throwable?) { Log.w(tag, message, t) }
    fun error(tag: String, message: String, t: Throwable?) { Log.e(tag, message, t) }
}
