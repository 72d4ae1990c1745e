// Stand-in for Firebase DefaultHeartBeatController (header encoding) and a CameraX indexed processing-op lambda (libraries not served).
package signals

import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

interface HeartbeatSource

class HeartbeatController(private val userAgent: String, dates: Collection<String>) : HeartbeatSource {
    private val dates = LinkedHashSet(dates)

    /**
     * The header is built synchronously on the caller's thread, while Firebase computes it on a
     * background executor.
     */
    fun headerTask(): Task<Any?> {
        val json = synchronized(dates) {
            if (dates.isEmpty()) return Tasks.forResult<Any?>("")
            val beat = JSONObject().put("agent", userAgent).put("dates", JSONArray(dates))
            dates.clear()
            JSONObject().put("heartbeats", JSONArray().put(beat)).put("version", "2").toString()
        }
        val out = ByteArrayOutputStream()
        GZIPOutputStream(out).use { it.write(json.toByteArray()) }
        return Tasks.forResult<Any?>(Base64.encodeToString(out.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP))
    }
}

class NumberedStep(@JvmField val index: Int)
