// Stand-in for the webview_flutter pigeon error (AndroidWebKitError) and its factory (plugin not served).
package errors

class PigeonError(val code: String, message: String?, val details: Any?) : RuntimeException(message)

object ErrorResults {
    @JvmStatic
    fun create(code: String, message: String?, details: Any?): PigeonError = PigeonError(code, message, details)
}
