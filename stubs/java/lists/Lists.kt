// Stand-in for kotlin CollectionsKt.toList (an independent copy).
package lists

object Lists {
    fun copyOf(list: List<*>): List<*> = list.toList()
}
