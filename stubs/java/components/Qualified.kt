// Stand-in for Firebase components Qualified and ComponentFactory (library not served).
package components

import di.Container

data class Qualified(val qualifier: Class<*>?, val type: Class<*>) {
    companion object {
        @JvmStatic
        fun unqualified(type: Class<*>) = Qualified(null, type)
    }
}

fun interface ComponentFactory {
    fun create(container: Container): Any?
}
