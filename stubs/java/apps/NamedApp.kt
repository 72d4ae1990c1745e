// Stand-in for Firebase core FirebaseApp (library not served): named instances that can be deleted.
package apps

class NamedApp private constructor(val name: String) {
    var deleted = false
        private set

    fun release() {
        check(!deleted) { "FirebaseApp was deleted" }
        deleted = true
        synchronized(apps) { apps.remove(name) }
    }

    companion object {
        private val apps = HashMap<String, NamedApp>()

        @JvmStatic
        fun initialize(name: String): NamedApp = synchronized(apps) { apps.getOrPut(name) { NamedApp(name) } }

        @JvmStatic
        fun getInstance(name: String): NamedApp = synchronized(apps) { apps[name] } ?: throw IllegalStateException("FirebaseApp with name $name doesn't exist.")
    }
}
