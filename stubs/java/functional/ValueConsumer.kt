// Stand-in for AndroidX core Consumer (library not served).
package functional

fun interface ValueConsumer {
    fun accept(value: Any?)
}
