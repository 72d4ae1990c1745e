// DispatchTask's names for the page bridge: the handler and the @JavascriptInterface object.
package app.realtime

typealias BridgeHandler = WebCommandHandler
typealias BridgeJsInterface = JsBridge
