// Stand-in for CameraX CaptureConfig.OptionUnpacker (library not served).
package unpack

fun interface ConfigUnpacker {
    fun unpack(config: camera.CaptureUseCaseConfig, builder: support.OptionsBuilder)
}
