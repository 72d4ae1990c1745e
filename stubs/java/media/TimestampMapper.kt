// Stand-in for CameraX timestamp mapping and the kotlinx HandlerContext timeout runnable (libraries not served).
package media

fun interface TimestampMapper {
    fun map(value: Long): Any?
}

class TimeoutRunnable(block: Runnable) : Runnable by block
