// Stand-in for Kotlin's string-concatenation helper (merged library code).
package text

object Concat {
    @JvmStatic
    fun join(a: String, b: String): String = a + b
}
