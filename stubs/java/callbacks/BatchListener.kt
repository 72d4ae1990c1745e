// Stand-in for the function type that receives leftover batched events (merged library code).
package callbacks

fun interface BatchListener {
    fun invoke(events: List<Any?>)
}
