// Stand-in for a futures helper constant and a Function1 lambda type (library not served).
package futures

object Defaults {
    val defaultValue: Any? = Unit
}

typealias VoidFunction = (Any?) -> Any?
