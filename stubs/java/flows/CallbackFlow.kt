// Stand-in for kotlinx callbackFlow: a cold flow whose block registers a callback until the collector closes it (library not served).
package flows

import channels.OverflowPolicy

class ProducerScope(private val collector: (Any?) -> Unit) : AutoCloseable {
    private var onClose: (() -> Unit)? = null
    var closed = false
        private set

    fun trySend(value: Any?): Boolean {
        if (closed) return false
        collector(value)
        return true
    }

    fun awaitClose(block: () -> Unit) { onClose = block }

    override fun close() {
        if (closed) return
        closed = true
        onClose?.invoke()
    }
}

class CallbackFlow(private val block: Any?, val context: Any?, val capacity: Int, val onBufferOverflow: OverflowPolicy) {
    fun collect(collector: (Any?) -> Unit): ProducerScope {
        val scope = ProducerScope(collector)
        (block as (ProducerScope) -> Unit)(scope)
        return scope
    }
}
