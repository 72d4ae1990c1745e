// Stand-in for CameraX processing Edge (library not served).
package links

import java.util.function.Consumer

class Link {
    @JvmField var consumer: Consumer<Any?>? = null

    fun accept(value: Any?) {
        checkNotNull(consumer) { "Listener is not set." }.accept(value)
    }
}
