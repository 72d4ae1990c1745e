// Stand-in for kotlinx-coroutines BufferOverflow (library not served).
package channels

enum class OverflowPolicy { SUSPEND, DROP_OLDEST, DROP_LATEST }
