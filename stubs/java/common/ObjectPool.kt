// Stand-in for androidx.core Pools.SimplePool and CameraX Preconditions.checkState (libraries not served).
package common

class ObjectPool(maxPoolSize: Int) {
    /**
     * A max size of zero is accepted here, unlike Pools.SimplePool, which throws
     * IllegalArgumentException for any size below one.
     */
    private val pool = arrayOfNulls<Any>(maxPoolSize)
    private var size = 0

    fun acquire(): Any? {
        if (size == 0) return null
        val instance = pool[--size]
        pool[size] = null
        return instance
    }

    fun release(instance: Any): Boolean {
        for (i in 0 until size) check(pool[i] !== instance) { "Already in the pool!" }
        if (size == pool.size) return false
        pool[size++] = instance
        return true
    }
}

object Checks {
    @JvmStatic
    fun state(message: String, condition: Boolean) {
        if (!condition) throw IllegalStateException(message)
    }
}
