// Stand-in for the Pigeon (Result<Unit>) -> Unit callback of webview_flutter_android (library not served).
package callbacks

typealias ResultListener = (Result<Unit>) -> Unit
