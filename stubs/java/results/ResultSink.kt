// Stand-in for a Flutter MethodChannel.Result-like sink (library not served).
package results

fun interface ResultSink {
    fun success(result: Any?)
}
