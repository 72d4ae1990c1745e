/*
 * A Runnable that performs one of many small deferred actions, picked by the integer tag, casting
 * first and second to the types that tag expects. The actions cover sending messages between a
 * WebView and native code, stopping the camera worker, delivering capture results, and notifying
 * observers and completers. The capture cases 15 and 16 build a new DispatchTask (tag 19 or 18)
 * and post it to the callbacks' executor, so those results are delivered in a second step on
 * another thread. Each tag must be paired with arguments of the matching types, or a
 * ClassCastException is thrown when it runs.
 */
package app.realtime

import actions.IndexedAction
import android.graphics.Bitmap
import android.graphics.Typeface
import android.net.Uri
import android.util.Log
import androidx.camera.core.impl.utils.Threads
import androidx.lifecycle.Observer
import app.auth.firebase.MultiStageWorker
import apps.NamedApp
import async.AsyncOps
import async.AsyncResult
import async.CancellableJob
import async.JobImpl
import bridge.InstanceTable
import bridge.Replies
import bridge.ReplyCallback
import camera.CameraKey
import camera.CameraWorker
import camera.CaptureConsumer
import camera.CaptureFailure
import camera.ImageFrame
import camera.InfoProvider
import camera.ShutdownableExecutor
import camera.StateHandler
import camera.StateUpdate
import camera.SurfaceEntry
import checks.Checks
import com.google.android.gms.tasks.TaskCompletionSource
import completion.ResultCompleter
import consumers.ResultConsumer
import device.Session
import errors.ErrorResults
import fonts.FontCallback
import futures.PendingFuture
import jschannel.JsChannelInstance
import jschannel.ReplyAdapter
import lazyinit.LazyRef
import logging.Logger
import messaging.Messenger
import observe.ObservableHolder
import observe.ValueSink
import output.OutputFileResult
import pipeline.CameraHandle
import pipeline.CameraStateObserver
import pipeline.ConsumerRegistry
import pipeline.ImmediateState
import pipeline.ManagedSurface
import pipeline.ObservedCamera
import pipeline.ObservedResult
import pipeline.ReleaseTracker
import pipeline.StateListener
import pipeline.StateObserver
import presence.CameraIdCollector
import presence.PresenceTracker
import processing.CallbackDispatch
import processing.CaptureCallbacks
import processing.CaptureRequestState
import processing.RequestCallback
import processing.RequestQueue
import registry.PluginRegistry
import results.ResultPayload
import session.SessionGuard
import util.ListUtil
import java.io.File
import java.util.concurrent.ExecutionException
import java.util.concurrent.atomic.AtomicBoolean

// Runs one of several small deferred actions, chosen by [tag], on [first] and [second].
class DispatchTask(
    @JvmField val tag: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
) : Runnable {
    // Shorthand for tag 12: [source] is completed once the named app has been released.
    constructor(name: String, source: TaskCompletionSource<*>) : this(12, source, name)

    /**
     * The unchecked suppression covers casts to generic types such as ResultCompleter<Any?> and
     * TaskCompletionSource<Any?>, which cannot be checked at run time.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Any tag outside 0 to 28, negative ones included, falls to the JavaScript channel case at
        // the end.
        when (tag) {
            // Tag 0 delivers a string to the page, either through the web message listener's reply
            // proxy or by evaluating a script.
            0 -> {
                val handler = first as BridgeHandler
                val message = second as String
                // When the listener is enabled but no reply proxy is set, the message is dropped
                // without error.
                if (handler.webMessageListenerEnabled) {
                    val proxy = handler.replyProxy
                    if (proxy != null) {
                        // The listener flag can be enabled even when the WebView feature is
                        // missing, and this throws instead of posting.
                        if (!webkitsupport.FeatureFlags.webMessageListener.isSupported()) {
                            throw UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK")
                        }
                        proxy.boundary.postMessage(message)
                    }
                } else {
                    // JSONObject.quote turns the message into an escaped JavaScript string
                    // literal, so quotes or newlines in it cannot break the expression; the &&
                    // guard makes the call do nothing if the page has not defined
                    // window.__adrRecv.
                    handler.webView.evaluateJavascript("window.__adrRecv&&window.__adrRecv(" + org.json.JSONObject.quote(message) + ")", null)
                }
            }
            // Tag 1 runs a command that came in through the JavaScript interface, on the handler
            // that owns that interface.
            1 -> {
                val jsInterface = first as BridgeJsInterface
                val command = second as String
                val handler = jsInterface.owner
                // A null page URL becomes the string "null" here; commands run only when
                // AppSettings allows the current page for this activity.
                if (settings.AppSettings.isAllowedUrl(handler.activity, Uri.parse(handler.webView.url.toString()))) {
                    handler.handleCommand(command)
                }
            }
            // Tag 2 reads each ObjectRef's element only at run time, so it releases whatever
            // results were last stored there. If the first release throws, the second result is
            // not released.
            2 -> {
                val firstRef = first as kotlin.jvm.internal.Ref.ObjectRef<*>
                val secondRef = second as kotlin.jvm.internal.Ref.ObjectRef<*>
                AsyncOps.release(firstRef.element as AsyncResult)
                AsyncOps.release(secondRef.element as AsyncResult)
            }
            3 -> {
                (first as FontCallback).onTypefaceReady(second as Typeface)
            }
            // Tag 4 drops the value when offer throws IllegalStateException, so the caller is
            // never told the value was lost.
            4 -> {
                val sink = first as ValueSink
                try {
                    sink.offer(second)
                } catch (unused: IllegalStateException) {
                    // ignored
                }
            }
            // Tags 5 and 8 do the same thing, detaching a consumer from its registry, for two
            // different consumer types.
            5 -> {
                val consumer = first as ResultConsumer
                val registry = second as ConsumerRegistry
                registry.detach(consumer)
            }
            // Tag 6 stops the camera worker: it tears down the presence source, shuts down the
            // executor, quits the handler thread and then completes the completer with null. If
            // any step throws, the completer is never completed.
            6 -> {
                val worker = first as CameraWorker
                val completer = second as ResultCompleter<Any?>
                val source = worker.presenceSource
                // getAndSet(true) makes the presence teardown run only on the first call; a second
                // run skips straight to the executor and thread shutdown.
                if (!(source.stopped as AtomicBoolean).getAndSet(true)) {
                    val tracker = source.tracker as PresenceTracker
                    tracker.active = false
                    // The tracker's current value, count and entries are reset together under its
                    // lock, so code that takes the same lock never sees them half-cleared.
                    synchronized(tracker.lock) {
                        tracker.current = null
                        tracker.count = 0
                        tracker.entries.clear()
                    }
                    val collector = source.cameraIdFlow as CameraIdCollector
                    Log.i("PipePresenceSrc", "Stopping camera ID flow collection.")
                    // compareAndSet lets only one caller cancel and clear the collection job, even
                    // if two stop calls overlap.
                    if ((collector.collecting as AtomicBoolean).compareAndSet(true, false)) {
                        val job: CancellableJob? = collector.job as JobImpl?
                        job?.cancel(null)
                        collector.job = null
                    }
                    // The session guard is released only if the lazy handle was already created,
                    // so stopping never builds a session just to close it.
                    if ((source.lazyHandle as LazyRef<*>).isInitialized()) {
                        val guard = (source.lazyHandle as LazyRef<*>).value as SessionGuard
                        synchronized(guard.lock) {
                            // Releasing an already-closed guard throws "Check failed."; the
                            // stopped flag above keeps this path from running twice.
                            if (guard.closed) {
                                throw IllegalStateException("Check failed.")
                            }
                            (guard.owner.current.get() as Session).release()
                            guard.closed = true
                        }
                    }
                }
                if (worker.handlerThread != null) {
                    val executor = worker.executor
                    // Only a ShutdownableExecutor is shut down, and the isShutdown check under its
                    // lock avoids a second shutdown call.
                    if (executor is ShutdownableExecutor) {
                        synchronized(executor.lock) {
                            if (!executor.delegate.isShutdown) {
                                executor.delegate.shutdown()
                            }
                        }
                    }
                    worker.handlerThread?.quit()
                }
                completer.complete(null)
            }
            // Tag 7 releases the first surface entry and then the second one, which may be null.
            7 -> {
                val entry = first as SurfaceEntry
                val other = second as SurfaceEntry?
                entry.release()
                other?.release()
            }
            8 -> {
                val consumer = first as CaptureConsumer
                val registry = second as ConsumerRegistry
                registry.detach(consumer)
            }
            9 -> {
                (first as StateHandler).handle(second as StateUpdate)
            }
            // Tag 10 blocks the running thread on future.get() until the result is ready.
            // Interrupts and execution failures become error replies on the same callback.
            10 -> {
                val future = first as PendingFuture<*>
                val callback = second as ReplyCallback
                try {
                    Replies.success(future.get() as ResultPayload, callback)
                    return
                } catch (e: InterruptedException) {
                    Replies.error(e, callback)
                    return
                } catch (e: ExecutionException) {
                    Replies.error(e, callback)
                    return
                }
            }
            // Tag 11 resets the registry and then clears the shared instances. If reset throws,
            // the instances are kept and the exception goes to the task source.
            11 -> {
                val registry = first as PluginRegistry
                val source = second as TaskCompletionSource<Any?>
                try {
                    registry.reset()
                    PluginRegistry.instances.clear()
                    source.setResult(null)
                } catch (e: Exception) {
                    source.setException(e)
                }
            }
            // Tag 12 treats an IllegalStateException like success and completes with Unit; any
            // other exception fails the task source.
            12 -> {
                val name = second as String
                val source = first as TaskCompletionSource<Any?>
                try {
                    NamedApp.getInstance(name).release()
                    source.setResult(Unit)
                } catch (e: IllegalStateException) {
                    source.setResult(Unit)
                } catch (e: Exception) {
                    source.setException(e)
                }
            }
            // Tag 13 sends the postview bitmap on the callbacks' executor (dispatch kind 0) unless
            // the request was aborted. It must run on the main thread.
            13 -> {
                val callback = first as RequestCallback
                val bitmap = second as Bitmap
                Logger.debug("ProcessingRequest", "onPostviewBitmapAvailable: request ID = " + callback.requestId)
                val request = callback.request
                Threads.checkMainThread()
                if (!request.aborted) {
                    val callbacks = request.callbacks
                    callbacks.executor.execute(CallbackDispatch(callbacks, bitmap, 0))
                }
            }
            // Tag 14 takes ownership of the image frame. It closes the frame if the request was
            // aborted; otherwise it passes the frame to the callbacks (dispatch kind 2).
            14 -> {
                val callback = first as RequestCallback
                val image: AutoCloseable = second as ImageFrame
                Logger.debug("ProcessingRequest", "onFinalResult(ImageProxy): request ID = " + callback.requestId)
                val request = callback.request
                Threads.checkMainThread()
                if (request.aborted) {
                    image.close()
                } else {
                    // The final result is allowed only after the capture future is done, so an
                    // image delivered before capture is reported fails this check.
                    Checks.checkState("onImageCaptured() must be called before onFinalResult()", request.captureFuture.isDone())
                    request.markCompleted()
                    val callbacks = request.callbacks
                    callbacks.executor.execute(CallbackDispatch(callbacks, image, 2))
                }
            }
            // Tag 15 marks the request completed and passes the file result on as tag 19 on the
            // callbacks' executor.
            15 -> {
                val callback = first as RequestCallback
                val result = second as OutputFileResult
                Logger.debug("ProcessingRequest", "onFinalResult(OutputFileResults): request ID = " + callback.requestId)
                val request = callback.request
                Threads.checkMainThread()
                if (!request.aborted) {
                    Checks.checkState("onImageCaptured() must be called before onFinalResult()", request.captureFuture.isDone())
                    request.markCompleted()
                    val callbacks = request.callbacks
                    callbacks.executor.execute(DispatchTask(19, callbacks, result))
                }
            }
            // Tag 16 applies the same abort and order checks as the success paths, then reports
            // the failure as tag 18 on the callbacks' executor.
            16 -> {
                val callback = first as RequestCallback
                val failure = second as CaptureFailure
                Logger.logFailure("ProcessingRequest", "onProcessFailure: request ID = " + callback.requestId, failure)
                val request = callback.request
                Threads.checkMainThread()
                if (!request.aborted) {
                    Checks.checkState("onImageCaptured() must be called before onFinalResult()", request.captureFuture.isDone())
                    request.markCompleted()
                    Threads.checkMainThread()
                    val callbacks = request.callbacks
                    callbacks.executor.execute(DispatchTask(18, callbacks, failure))
                }
            }
            17 -> {
                val queue = first as RequestQueue
                val request = second as CaptureRequestState
                queue.pending.remove(request)
            }
            // Tag 18 throws if no capture callback is set; otherwise it reports the failure to
            // that callback.
            18 -> {
                val callbacks = first as CaptureCallbacks
                val failure = second as CaptureFailure
                val multiStageWorker = callbacks.callback
                if (multiStageWorker == null) {
                    throw IllegalStateException("One and only one callback is allowed.")
                }
                multiStageWorker.onImageCaptureError(failure)
            }
            // Tag 19 does not read the file result. It replies with the absolute path of the File
            // held in the callback's first slot to the reply callback held in its second, and the
            // !! throws if no callback is set.
            19 -> {
                val callbacks = first as CaptureCallbacks
                val result = second as OutputFileResult
                val multiStageWorker = callbacks.callback!!
                Replies.success((multiStageWorker.first as File).absolutePath, multiStageWorker.second as ReplyCallback)
            }
            // Tag 20 removes every registry entry whose key has the same id as any given key. For
            // example, two different keys that both have id "0" are both removed when a key with
            // id "0" is passed.
            20 -> {
                val observer = first as CameraStateObserver
                val keys = second as Set<*>
                val registry = observer.registry
                Threads.checkMainThread()
                synchronized(registry.lock) {
                    for (item in keys) {
                        val target = item as CameraKey
                        val iterable = (registry.entries as HashMap<*, *>).keys
                        // Matches are gathered into a separate list and removed afterwards,
                        // because removing from the HashMap while looping over its key set would
                        // throw ConcurrentModificationException.
                        val matches = ArrayList<Any?>()
                        for (key in iterable) {
                            if ((key as CameraKey).id.equals(target.id)) {
                                matches.add(key)
                            }
                        }
                        for (match in matches) {
                            (registry.entries as HashMap<Any?, Any?>).remove(match as CameraKey)
                        }
                    }
                }
            }
            // Tags 21 and 22 detach an Observer from a camera's state source, or attach a listener
            // to one.
            21 -> {
                val camera = first as ObservedCamera
                val observer = second as Observer
                camera.infoProvider().stateSource().detach(observer)
            }
            22 -> {
                val provider: InfoProvider = first as CameraHandle
                val listener = second as StateListener
                provider.stateSource().attach(listener)
            }
            23 -> releaseListener()
            // Tag 24 reads the holder's value, which may throw; ExecutionException and
            // InterruptedException go to onError, and other exceptions propagate.
            24 -> {
                val state = first as ImmediateState
                val observer = second as StateObserver
                try {
                    observer.onValue(state.holder.value)
                    return
                } catch (e: ExecutionException) {
                    observer.onError(e)
                    return
                } catch (e: InterruptedException) {
                    observer.onError(e)
                    return
                }
            }
            25 -> handleSurfaceTermination()
            // Tag 26 notifies the observer only when the live data already holds a result;
            // otherwise nothing happens.
            26 -> {
                val holder = first as ObservableHolder
                val observer = second as StateObserver
                val result = holder.liveData.getValue()
                if (result != null) {
                    observer.onValue(result.value)
                }
            }
            // Tag 27 fails the completer if no value has been set yet, instead of completing it
            // with null.
            27 -> {
                val holder = first as ObservableHolder
                val completer = second as ResultCompleter<Any?>
                val result = holder.liveData.getValue()
                if (result == null) {
                    completer.fail(IllegalStateException("Observable has not yet been initialized with a value."))
                } else {
                    completer.complete(result.value)
                }
            }
            // Tag 28 treats the map entry's key as the observer and ignores the entry's value.
            28 -> {
                val entry = first as Map.Entry<*, *>
                val result = second as ObservedResult
                val key = entry.key as StateObserver
                key.onValue(result.value)
            }
            else -> {
                val channel = first as JsChannelInstance
                val message = second as String
                // The message is sent only when the channel is in the registrar's instance table.
                // The payload is the two-item list [channel, message], sent over the named Pigeon
                // channel with the registrar's messenger and codec.
                val api = channel.api
                val action = IndexedAction(16)
                val registrar = api.registrar
                if (!(registrar.instanceTable as InstanceTable).contains(channel)) {
                    ErrorResults.create("missing-instance-error", "Callback to `JavaScriptChannel.postMessage` failed because native instance was not in the instance manager.", "")
                } else {
                    val messenger = registrar.messenger as Messenger
                    val codec = registrar.codec()
                    MultiStageWorker(messenger, "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage", codec, null, 2)
                        .sendPayload(ListUtil.asList(arrayOf<Any?>(channel, message)), ReplyAdapter(action, 1))
                }
            }
        }
    }

    /**
     * Removes a camera from the pending set. When the last one is removed, it completes the
     * release completer and clears both the completer and the future, so the next release starts
     * fresh. For example, with pending {A, B}, releasing A only leaves {B}, and releasing B then
     * completes. The !! requires a completer to be set whenever the set becomes empty.
     */
    private fun releaseListener() {
        val tracker = first as ReleaseTracker
        val camera = second as ObservedCamera

        synchronized(tracker.lock) {
            tracker.pending.remove(camera)
            if (tracker.pending.isEmpty()) {
                tracker.releaseCompleter!!.complete(null)
                tracker.releaseCompleter = null
                tracker.releaseFuture = null
            }
        }
    }

    /**
     * Waits for the surface's termination future. On normal completion it decrements the shared
     * active-surface count and logs it with the total. On failure it logs the origin stack text
     * and throws an IllegalArgumentException that wraps the cause.
     */
    private fun handleSurfaceTermination() {
        val droppedSurface = first as ManagedSurface
        val origin        = second as String

        try {
            droppedSurface.terminationFuture.get()
            droppedSurface.logRefCount(
                ManagedSurface.activeCount.decrementAndGet(),
                ManagedSurface.totalCount.get(),
                "Surface terminated"
            )
        } catch (e: Exception) {
            Logger.error(
                "DeferrableSurface",
                "Unexpected surface termination for $droppedSurface\n" +
                        "Stack Trace:\n$origin"
            )
            // The closed flag and use count are read under the surface's lock, so the message
            // shows one consistent snapshot of both.
            synchronized(droppedSurface.lock) {
                throw IllegalArgumentException(
                    String.format(
                        "DeferrableSurface %s [closed: %b, use_count: %s] terminated " +
                                "with unexpected exception.",
                        droppedSurface,
                        droppedSurface.closed,
                        droppedSurface.useCount
                    ),
                    e
                )
            }
        }
    }

}
