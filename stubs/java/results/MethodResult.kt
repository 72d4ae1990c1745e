// Stand-in for Flutter MethodChannel.Result (library not served).
package results

interface MethodResult {
    fun success(result: Any?)
    fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
    fun notImplemented()
}
