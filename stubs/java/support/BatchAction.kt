// Stand-in for the batch block, event, graph-listener and CaptureConfig.Builder types of the merged libraries.
package support

fun interface BatchAction {
    fun invoke(buffer: buffers.EventBuffer)
}

open class Event(@JvmField val name: String?, @JvmField val payload: Any?)

interface GraphListener

class OptionsBuilder {
    @JvmField
    val options = LinkedHashMap<Any?, Any?>()

    fun build(): Any? = java.util.Collections.unmodifiableMap(LinkedHashMap(options))
}
