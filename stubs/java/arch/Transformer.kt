// Stand-in for androidx.arch.core.util.Function (library not served).
package arch

fun interface Transformer {
    fun transform(input: Any?): Any?
}
