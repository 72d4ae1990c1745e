// Stand-in for sqflite OperationResult (plugin not served).
package sqlresult

interface OperationResult {
    fun setPrimary(result: Any?)
    fun setSqliteError(error: Any?, message: String?)
}
