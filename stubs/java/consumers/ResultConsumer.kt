// Stand-in for a camera2 capture-result listener (library not served).
package consumers

fun interface ResultConsumer {
    fun onResult(result: Any?)
}
