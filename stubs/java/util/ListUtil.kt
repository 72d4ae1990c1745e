// Stand-in for the pigeon payload list helper (Arrays.asList).
package util

object ListUtil {
    @JvmStatic
    fun asList(items: Array<out Any?>): List<*> = items.asList()
}
