// Stand-in for RecyclerView AdapterHelper.UpdateOp (library not served).
package recycler

class PendingOp {
    @JvmField var kind = 0
    @JvmField var start = 0
    @JvmField var count = 0

    override fun toString(): String {
        val name = when (kind) { 1 -> "add"; 2 -> "rm"; 4 -> "up"; 8 -> "mv"; else -> "??" }
        return "[$name,s:${start}c:$count]"
    }
}
