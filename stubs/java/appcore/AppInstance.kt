// Stand-in for Firebase core FirebaseApp: a registry of named apps (library not served).
package appcore

import android.content.Context
import android.util.Base64

class AppInstance(@JvmField val context: Context?, @JvmField val name: String, @JvmField val options: Options) {
    class Options(@JvmField val applicationId: String?, @JvmField val apiKey: String?, @JvmField val projectId: String?)

    private var deleted = false

    init {
        // Names are not trimmed here, unlike FirebaseApp.initializeApp, so " a" and "a" become
        // distinct apps.
        synchronized(apps) { check(name !in apps) { "FirebaseApp name $name already exists!" }; apps[name] = this }
    }

    fun checkAlive() = check(!deleted) { "FirebaseApp was deleted" }
    fun getPersistenceKey(): String = b64(name) + "+" + b64(options.applicationId ?: "")
    private fun b64(s: String) = Base64.encodeToString(s.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)

    fun delete() {
        deleted = true
        synchronized(apps) { apps.remove(name) }
    }

    companion object {
        const val DEFAULT_APP_NAME = "[DEFAULT]"
        private val apps = HashMap<String, AppInstance>()

        fun getInstance(name: String?): AppInstance = synchronized(apps) {
            apps[name ?: DEFAULT_APP_NAME] ?: throw IllegalStateException("FirebaseApp with name $name doesn't exist.")
        }
    }
}
