// Stand-in for webview_flutter_android Pigeon types (FlutterError, WebViewClientImpl, WebChromeClientImpl) (library not served).
package webview

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

typealias Transformer = arch.Transformer

typealias CallResult = Result<Any?>

val CallResult.error: Throwable? get() = exceptionOrNull()

val CallResult.value: Any? get() = getOrNull()

class ChannelError(val code: String, val errorMessage: String?, val details: Any?) : Throwable(errorMessage)

open class ShouldOverrideWebViewClient : WebViewClient() {
    var returnValueForShouldOverrideUrlLoading = false

    // This only returns the flag, whereas the plugin first reports the request to Dart.
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?) = returnValueForShouldOverrideUrlLoading
}

class ChromeClientHost {
    val api = Api()

    class Api { val registrar = Registrar() }

    class Registrar { var logger: Any? = null }
}
