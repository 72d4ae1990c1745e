// Stand-in for Play services common Logger (library not served).
package logging

import android.util.Log

class TaggedLogger(@JvmField val tag: String, prefixes: Array<String>) {
    private val prefix = if (prefixes.isEmpty()) "" else prefixes.joinToString(",", "[", "] ")

    fun e(message: String, t: Throwable?) { Log.e(tag, prefix + message, t) }
}
