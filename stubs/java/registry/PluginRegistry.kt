// Stand-in for the FlutterFire plugin registry (plugins not served): re-initialises each registered plugin.
package registry

class PluginRegistry(private val plugins: List<Runnable> = emptyList()) {
    fun reset() = plugins.forEach { it.run() }

    companion object {
        val instances = HashMap<String, Any?>()
    }
}
