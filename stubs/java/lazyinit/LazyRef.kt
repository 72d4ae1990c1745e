// Stand-in for Kotlin Lazy as a named holder type (library helper not served).
package lazyinit

class LazyRef<T>(init: () -> T) : Lazy<T> by lazy(init)
