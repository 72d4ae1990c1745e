// Stand-in for CameraX SurfaceRequest and its will-not-provide lambda (library not served).
package core

import android.util.Size
import android.view.Surface
import camera.CameraInternal
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import java.util.function.Consumer

class SurfaceRequest(val resolution: Size, val camera: CameraInternal?) {
    @JvmField val surface = CompletableFuture<Any?>()
    private var release: Runnable? = null

    fun provideSurface(surface: Surface, executor: Executor, listener: Consumer<Any?>) {
        if (this.surface.complete(surface)) release = Runnable { executor.execute { listener.accept(RESULT_SURFACE_USED_SUCCESSFULLY) } }
        else executor.execute { listener.accept(if (this.surface.isCompletedExceptionally) RESULT_WILL_NOT_PROVIDE_SURFACE else RESULT_SURFACE_ALREADY_PROVIDED) }
    }

    fun willNotProvideSurface(): Boolean = surface.completeExceptionally(IllegalStateException("Surface request will not complete."))

    fun markSurfaceSafeToRelease() { release?.run(); release = null }

    /**
     * CameraX also defines results for a cancelled request and an invalid surface, and this class
     * never reports either.
     */
    companion object {
        const val RESULT_SURFACE_USED_SUCCESSFULLY = 0
        const val RESULT_SURFACE_ALREADY_PROVIDED = 3
        const val RESULT_WILL_NOT_PROVIDE_SURFACE = 4
    }
}

class SurfaceRequestCallback(private val request: SurfaceRequest, private val tag: Int) : Runnable {
    override fun run() { if (tag == 1) request.willNotProvideSurface() }
}
