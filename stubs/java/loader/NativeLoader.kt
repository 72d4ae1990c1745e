// Stand-in for ReLinker's SystemLibraryLoader as used by the Flutter loader (library not served).
package loader

class NativeLoader(@JvmField val tag: Int) {
    fun loadLibrary(name: String) = System.loadLibrary(name)
    fun mapLibraryName(name: String): String = System.mapLibraryName(name)
}
