// Stand-in for CameraX Logger (library not served).
package logging

import android.util.Log

object Logger {
    /**
     * Always logs, unlike CameraX, which checks the level first.
     */
    @JvmStatic
    fun debug(tag: String, message: String) { Log.d(tag, message) }

    @JvmStatic
    fun logFailure(tag: String, message: String, error: Throwable) { Log.e(tag, message, error) }

    @JvmStatic
    fun error(tag: String, message: String) { Log.e(tag, message) }
}
