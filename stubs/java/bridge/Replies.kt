// Stand-in for the Flutter plugin result helpers and pigeon InstanceManager (plugins not served).
package bridge

import camerax.CaptureCallback
import core.ImageCaptureException
import java.util.IdentityHashMap

fun interface ReplyCallback : CaptureCallback {
    fun onResult(result: Result<Any?>)

    override fun onError(error: ImageCaptureException) = onResult(Result.failure(error))
}

object Replies {
    @JvmStatic
    fun success(value: Any?, callback: ReplyCallback) = callback.onResult(Result.success(value))

    @JvmStatic
    fun error(error: Throwable, callback: ReplyCallback) = callback.onResult(Result.failure(error))
}

/**
 * Holds instances strongly and never drops them; pigeon's InstanceManager tracks them weakly and
 * can remove them.
 */
class InstanceTable {
    private val ids = IdentityHashMap<Any, Long>()
    private val instances = HashMap<Long, Any>()
    private var next = 0L

    @Synchronized
    fun add(instance: Any): Long = ids.getOrPut(instance) { next++.also { instances[it] = instance } }

    @Synchronized
    fun get(id: Long): Any? = instances[id]

    @Synchronized
    fun contains(instance: Any?): Boolean = instance != null && ids.containsKey(instance)
}
