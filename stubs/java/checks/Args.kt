// Stand-in for Play services Preconditions (library not served).
package checks

object Args {
    fun <T> checkNotNull(x: T?): T = x ?: throw NullPointerException("null reference")
    fun checkNotEmpty(s: String?): String {
        if (s.isNullOrEmpty()) throw IllegalArgumentException("Given String is empty or null")
        return s
    }
}
