// Stand-in for a merged lambda class: reCAPTCHA-config continuation (kind 17) and dual-surface output callback (kind 11) (library not served).
package tasks

import android.util.Log
import app.auth.firebase.RequestHandler
import com.google.android.gms.internal.firebase_auth_api.s1_2
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import dual.DualProcessor
import futures.FutureCallback
import java.util.concurrent.CancellationException

class TaskBridge(private val owner: RequestHandler, private val value: Any?, private val kind: Int, private val flag: Boolean) : Continuation<Any?, Task<Any?>>, FutureCallback {
    override fun then(task: Task<Any?>): Task<Any?> {
        if (!task.isSuccessful) return Tasks.forException(task.exception ?: CancellationException())
        synchronized(owner.first!!) {
            owner.third = task.result as s1_2?
            (owner.second as HashMap<String, Task<Any?>?>)[value as String] = task
        }
        return task
    }

    override fun onSuccess(result: Any?) {
        (owner.first as DualProcessor).onOutputSurface(result)
    }

    override fun onFailure(t: Throwable) {
        Log.w("DualSurfaceProcessorNode", "Downstream node failed to provide Surface. Edge: $value", t)
    }
}
