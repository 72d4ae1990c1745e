// Stand-in for kotlin EmptyCoroutineContext (renamed in the merged code).
package contexts

class EmptyContext private constructor() {
    override fun toString() = "EmptyCoroutineContext"

    companion object {
        @JvmField val INSTANCE = EmptyContext()
    }
}
