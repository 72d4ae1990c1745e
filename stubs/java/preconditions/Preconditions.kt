// Stand-in for androidx.core Preconditions (library not served).
package preconditions

object Preconditions {
    fun checkCondition(message: String, condition: Boolean) { if (!condition) throw IllegalArgumentException(message) }
    fun checkArgument(condition: Boolean) { if (!condition) throw IllegalArgumentException() }
    /**
     * The message comes first here, while androidx Preconditions.checkState takes the condition
     * first and the message second.
     */
    fun checkState(message: String, condition: Boolean) { if (!condition) throw IllegalStateException(message) }
}
