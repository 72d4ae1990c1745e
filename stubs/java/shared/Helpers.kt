// Stand-in for CameraX Logger and Collections.singletonList as the code calls them (library not served).
package shared

import android.util.Log
import java.util.Collections

object Helpers {
    fun logWarning(tag: String, message: String) { Log.w(tag, message) }

    fun isLoggingEnabled(): Boolean = Log.isLoggable("CXCP", Log.DEBUG)

    fun listOfOne(value: Any?): List<Any?> = Collections.singletonList(value)
}
