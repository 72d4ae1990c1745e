// Stand-in for the Kotlin lambda used as a success callback (Function1).
package credentials

typealias SuccessHandler = (Any?) -> Any?
