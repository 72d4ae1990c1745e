// Stand-in for the Kotlin runtime/Pigeon helpers used by generated webview_flutter_android code (library not served).
package common

import webview.ChannelError

object Support {
    fun concat(a: String, b: Any?, c: String, d: String): String = a + b + c + d

    fun fail(error: Throwable): Result<Unit> = Result.failure(error)

    fun failWith(code: String, message: String, details: String): Result<Unit> = fail(ChannelError(code, message, details))
}
