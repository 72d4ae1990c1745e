// Stand-in for the webview_flutter pigeon reply callback lambda (plugin not served): keeps the Result it is given.
package actions

class IndexedAction(val index: Int) {
    var result: Result<Any?>? = null

    fun invoke(result: Result<Any?>) {
        this.result = result
    }
}
