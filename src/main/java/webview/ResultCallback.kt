/*
 * Provides completion handlers that close over two values, first and second, whose types depend on
 * kind, and that receive one argument through invoke. Most branches take an outcome, a call result
 * or a nullable Throwable, and complete, cancel or fail a waiting object. Some instead drop a
 * registration, under the owner's lock where there is one. Kind 0 returns null and kind 1 the
 * merged config; every other kind returns Unit.
 */
package webview

import android.webkit.JsPromptResult

import camera.UseCase
import camera2.SessionHolder
import camera2.SessionListener
import cameracore.CameraDescriptor
import camerautil.ConfigPair
import coroutines.CompletableValue
import coroutines.CompletableValueImpl
import coroutines.DeferredValue
import coroutines.JobHandle
import dispatch.HandlerDispatcher
import functional.UnaryCallback
import functions.ErrorLogger
import futureadapter.Completer
import media.TimeoutRunnable
import runtime.Coordinator
import runtime.FrameClock

import java.util.concurrent.CancellationException

/**
 * Completion callbacks holding two values; [kind] selects which behaviour an instance has.
 */
class ResultCallback(@JvmField val kind: Int, @JvmField val first: Any?, @JvmField val second: Any?) :
    UnaryCallback {

    override fun invoke(o: Any?): Any? {
        when (this.kind) {
            // Kind 0 answers a JavaScript prompt. A failed result is logged and the prompt is left
            // unanswered, a non-null value confirms it with that text, and a null value cancels
            // it.
            0 -> {
                val host = first as ChromeClientHost
                val promptResult = second as JsPromptResult
                val result = o as CallResult
                if (result.isFailure) {
                    val logger = host.api.registrar.logger
                    val error = result.error!!
                    ErrorLogger.log(error)
                } else {
                    val value = result.value as String?
                    if (value != null) {
                        promptResult.confirm(value)
                    } else {
                        promptResult.cancel()
                    }
                }
                return null
            }
            // Kind 1 looks up the config pair stored for the use case and merges both parts for
            // the camera; a use case missing from the map makes requireNotNull throw
            // IllegalArgumentException.
            1 -> {
                val configs = first as HashMap<*, *>
                val camera = second as CameraDescriptor
                val useCase = o as UseCase
                val pair = requireNotNull(configs[useCase]) as ConfigPair
                return useCase.mergeConfigs(camera, pair.first, pair.second)
            }
            // Kind 2 ignores its argument and removes the pending timeout runnable from the
            // dispatcher's handler.
            2 -> {
                val dispatcher = first as HandlerDispatcher
                val runnable = second as TimeoutRunnable
                dispatcher.handler.removeCallbacks(runnable)
                return Unit
            }
            // Kind 3 copies a finished deferred into the destination. A CancellationException
            // cancels it, any other error fails it, and a null argument copies the deferred's
            // completed value across.
            3 -> {
                val deferred = first as DeferredValue
                val destination = second as CompletableValue
                val error = o as Throwable?
                if (error != null) {
                    if (error is CancellationException) {
                        (destination as JobHandle).cancel(error)
                    } else {
                        (destination as CompletableValueImpl).completeExceptionally(error)
                    }
                } else {
                    val completed = deferred.getCompleted()
                    (destination as CompletableValueImpl).complete(completed)
                }
                return Unit
            }
            // Kind 4 passes the job's outcome on to a Completer the same way: cancelled, failed
            // with the error, or set to the completed value.
            4 -> {
                val completer = first as Completer
                val job: JobHandle = second as CompletableValueImpl
                val error = o as Throwable?
                if (error != null) {
                    if (error is CancellationException) {
                        completer.setCancelled()
                    } else {
                        completer.setException(error)
                    }
                } else {
                    completer.set(job.getCompletedValue())
                }
                return Unit
            }
            5 -> {
                // Kind 5 unregisters the listener from the holder's registry.
                val holder = first as SessionHolder
                val listener = second as SessionListener
                holder.registry.unregister(listener)
                return Unit
            }
            // Kind 6 resolves every pending awaiter, with the error or with Unit. It then removes
            // exactly those awaiters from the clock's list under its lock, so awaiters added in
            // the meantime stay queued.
            6 -> {
                val pending = first as List<*>
                val clock = second as FrameClock
                val error = o as Throwable?
                if (error != null) {
                    val iterator = pending.iterator()
                    while (iterator.hasNext()) {
                        (iterator.next() as CompletableValueImpl).completeExceptionally(error)
                    }
                } else {
                    for (item in pending) {
                        (item as CompletableValueImpl).complete(Unit)
                    }
                }
                synchronized(clock.lock) {
                    clock.awaiters.removeAll(pending)
                }
                return Unit
            }
            else -> {
                // Any other kind removes the job from the coordinator's active jobs under its
                // state lock.
                val coordinator = first as Coordinator
                val job = second as JobHandle
                synchronized(coordinator.stateLock) {
                    coordinator.activeJobs.remove(job)
                }
                return Unit
            }
        }
    }
}
