// Stand-in for kotlin Function1 under the name the code uses.
package functional

typealias UnaryCallback = (Any?) -> Any?
