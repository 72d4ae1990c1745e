// Stand-in for an async helper library and kotlinx-coroutines Job (libraries not served).
package async

import java.util.concurrent.CancellationException

fun interface AsyncResult {
    fun release()
}

object AsyncOps {
    @JvmStatic
    fun release(result: AsyncResult) = result.release()
}

interface CancellableJob {
    fun cancel(cause: CancellationException?)
}

class JobImpl : CancellableJob {
    var cancelled: CancellationException? = null
        private set
    var isCancelled = false
        private set

    override fun cancel(cause: CancellationException?) {
        if (!isCancelled) { isCancelled = true; cancelled = cause ?: CancellationException("Job was cancelled") }
    }
}
