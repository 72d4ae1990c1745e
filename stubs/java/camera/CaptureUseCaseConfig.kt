// Stand-in for CameraX ImageCaptureConfig, its option keys, capture callbacks, ImageReaderProxy, DeferrableSurface and SessionConfig.OutputConfig (library not served).
package camera

import android.view.Surface
import listeners.IndexedListener
import media.ColorRange
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor

/**
 * Compares by identity, so equal ids are distinct keys; CameraX's Config.Option compares by value.
 */
class ConfigOption(private val id: String) {
    override fun toString() = id
}

class CaptureUseCaseConfig(@JvmField val options: Map<ConfigOption, Any?>, private val inputFormat: Int) {
    fun retrieve(key: ConfigOption, default: Any?): Any? = if (options.containsKey(key)) options[key] else default

    fun inputFormat(): Int = inputFormat

    override fun toString() = "ImageCaptureConfig$options"

    companion object {
        @JvmField val OPTION_BUFFER_FORMAT = ConfigOption("camerax.core.imageCapture.bufferFormat")
        @JvmField val OPTION_READER_PROVIDER = ConfigOption("camerax.core.imageCapture.imageReaderProxyProvider")
    }
}

object UseCaseKeys {
    @JvmField val CAPTURE_UNPACKER = ConfigOption("camerax.core.useCase.captureConfigUnpacker")
}

object ImageOptions {
    @JvmField val DUAL_OUTPUT_MODE = ConfigOption("camerax.core.imageCapture.outputFormat.dual")
    @JvmField val OUTPUT_FORMAT = ConfigOption("camerax.core.imageCapture.outputFormat")
}

abstract class CaptureCallback {
    open fun onCaptureCompleted(result: Any?) {}
}

interface ImageSource {
    val surface: Surface?
    fun setListener(listener: IndexedListener, executor: Executor)
    fun close()
}

interface CameraHandle : CameraInternal

open class DeferredSurface {
    @JvmField val closeFuture = CompletableFuture<Any?>()

    /**
     * Completes at once; CameraX's DeferrableSurface waits until its use count reaches zero.
     */
    fun close() {
        closeFuture.complete(null)
    }
}

data class OutputConfig(val surface: DeferredSurface, val sharedSurfaces: List<*>, val mirrorMode: Int?, val surfaceGroupId: Int?, val dynamicRange: ColorRange)
