// Stand-in for CameraX CaptureNode.Out, ProcessingNode and the edge-consumer and reader-close lambdas (library not served).
package capture

import android.hardware.camera2.CameraCharacteristics
import app.auth.firebase.StateHolder
import links.Link
import media.GuardedReader
import java.util.concurrent.Executor
import java.util.function.Consumer

class CaptureOutput(@JvmField val imageEdge: Link, @JvmField val secondaryImageEdge: Link, @JvmField val inputFormat: Int, @JvmField val outputFormats: List<Int>)

class ProcessingStage(@JvmField val executor: Executor, characteristics: CameraCharacteristics) {
    @JvmField var input: CaptureOutput? = null
    @JvmField var firstStep: Any? = null
    @JvmField var secondStep: Any? = null
    @JvmField var thirdStep: Any? = null
    @JvmField var fourthStep: Any? = null
    @JvmField var fifthStep: Any? = null
    @JvmField var sixthStep: Any? = null
    @JvmField var seventhStep: Any? = null
    @JvmField var eighthStep: Any? = null
    @JvmField val received = ArrayList<Any?>()
    @JvmField val quirks = ArrayList<String>()
    @JvmField val forceConversion: Boolean =
        characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
}

class StageAction(private val stage: StateHolder, private val kind: Int) : Consumer<Any?> {
    override fun accept(value: Any?) {
        if (kind == 2) {
            if (stage.request === value) stage.request = null
        } else {
            stage.request = value
        }
    }
}

class ProcessingAction(private val stage: ProcessingStage, private val kind: Int) : Consumer<Any?> {
    override fun accept(value: Any?) {
        stage.executor.execute { synchronized(stage.received) { stage.received.add(if (kind == 0) value else listOf("secondary", value)) } }
    }
}

class CloseAction(private val reader: GuardedReader?, private val kind: Int) : Runnable {
    override fun run() {
        if (kind != 1) reader?.safeClose()
    }
}
