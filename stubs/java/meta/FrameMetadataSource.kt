// Stand-in for camera-pipe's latest-frame-metadata supplier (library not served).
package meta

fun interface FrameMetadataSource {
    fun invoke(): Any?
}
