// Stand-in for Play services Preconditions and Firebase Auth's package/certificate identity (libraries not served).
package validation

import android.content.Context
import android.content.pm.PackageManager
import java.security.MessageDigest

object Require {
    @JvmStatic
    fun <T> notNull(x: T?): T = x ?: throw NullPointerException("null reference")

    @JvmStatic
    fun notEmpty(s: String?): String {
        if (s.isNullOrEmpty()) throw IllegalArgumentException("Given String is empty or null")
        return s
    }
}

class AppIdentity(context: Context, @JvmField val packageName: String?) {
    @JvmField
    val certFingerprint: String? = try {
        val sig = context.packageManager.getPackageInfo(packageName!!, PackageManager.GET_SIGNATURES).signatures?.firstOrNull()
        sig?.let { s -> MessageDigest.getInstance("SHA-1").digest(s.toByteArray()).joinToString("") { "%02X".format(it) } }
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}
