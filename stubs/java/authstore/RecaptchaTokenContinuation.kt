// Stand-in for Firebase Auth's reCAPTCHA token continuation: runs the auth call with the fetched token (library not served).
package authstore

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task

class RecaptchaTokenContinuation(private val call: (String?) -> Task<Any?>) : Continuation<Any?, Task<Any?>> {
    override fun then(task: Task<Any?>): Task<Any?> = call(if (task.isSuccessful) task.result as String? else null)
}
