// Stand-in for Firebase platforminfo DefaultUserAgentPublisher, GlobalLibraryVersionRegistrar, LibraryVersion (library not served).
package platforminfo

data class LibraryVersion(val libraryName: String, val version: String)

class VersionRegistrar(x: Int) {
    val versions = HashSet<LibraryVersion>()

    companion object {
        @JvmField @Volatile var instance: VersionRegistrar? = null
    }
}

class UserAgentPublisher(private val versions: Set<*>, private val registrar: VersionRegistrar?) {
    /**
     * The set union drops duplicates, while Firebase appends the registrar's list separately.
     */
    fun getUserAgent(): String =
        (versions + registrar?.versions.orEmpty()).joinToString(" ") { (it as LibraryVersion).run { "$libraryName/$version" } }
}
