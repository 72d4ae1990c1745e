// Stand-in for kotlin's lazy {} factory (LazyKt.lazy).
package lazyinit

import values.LazyValue

object Lazies {
    fun of(initializer: () -> Any?) = LazyValue(initializer)
}
