// Stand-in for the DataStore SimpleActor's remaining-messages counter (kotlinx atomicfu AtomicInt; library not served).
package queues

import java.util.concurrent.atomic.AtomicInteger

class MessageQueue(@JvmField val capacity: Int) {
    @JvmField val remaining = AtomicInteger(0)
}
