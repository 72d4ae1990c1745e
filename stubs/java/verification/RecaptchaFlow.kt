// Stand-in for Firebase Auth's reCAPTCHA token continuation and phone-verification fallback, with its request/result models (library not served).
package verification

import android.app.Activity
import android.content.Intent
import app.auth.firebase.RequestHandler
import com.google.android.gms.internal.firebase_auth_api.s1_2
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.android.recaptcha.RecaptchaAction
import com.google.firebase.auth.FirebaseAuth
import java.util.concurrent.CancellationException

class VerificationRequest(@JvmField val phoneNumber: String?)

class VerificationResult(@JvmField val recaptchaToken: String?, @JvmField val playIntegrityToken: String?, @JvmField val request: Any?)

class RecaptchaFlow(private val handler: RequestHandler, private val action: RecaptchaAction) : Continuation<Any?, Task<Any?>> {
    override fun then(task: Task<Any?>): Task<Any?> {
        if (!task.isSuccessful) return Tasks.forException(task.exception ?: CancellationException())
        val siteKey = (task.result as s1_2?)?.siteKey ?: return Tasks.forException(IllegalStateException("No Recaptcha Enterprise siteKey configured for tenant/project"))
        // This gives siteKey:action, whereas Firebase Auth runs reCAPTCHA for the action and
        // returns its token.
        return Tasks.forResult<Any?>("$siteKey:$action")
    }

    fun fallback(auth: FirebaseAuth, request: VerificationRequest, activity: Activity, completion: TaskCompletionSource<Any?>) {
        activity.startActivity(Intent("com.google.firebase.auth.internal.ACTION_SHOW_RECAPTCHA").setPackage(activity.packageName).putExtra("phoneNumber", request.phoneNumber))
        // This completes at once without tokens, whereas Firebase Auth waits for the reCAPTCHA
        // page's answer.
        completion.trySetResult(VerificationResult(null, null, request))
    }
}
