// Stand-in for kotlin's ArrayDeque batch buffer and its toList helper (merged library code).
package buffers

class EventBuffer : java.util.ArrayDeque<Any?>() {
    val count: Int get() = size
}

object BufferUtils {
    @JvmStatic
    fun toList(buffer: EventBuffer): List<Any?> = ArrayList(buffer)
}
