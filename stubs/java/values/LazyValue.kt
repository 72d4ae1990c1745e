// Stand-in for kotlin's Lazy (synchronized lazy value).
package values

class LazyValue(initializer: () -> Any?) : Lazy<Any?> by lazy(initializer)
