/*
 * Adapts one object to many listener and factory interfaces: each instance holds an untyped target
 * and an integer kind. Each callback casts the target to the type it needs and forwards to it. The
 * methods create, attachCompleter, onSuccess and transform switch on kind, while the other
 * callbacks expect a single target type whatever the kind. Target and kind must be paired
 * correctly by the creator, because a mismatch only shows up as a ClassCastException when the
 * callback fires. The adapter's own fields never change, so every state change happens on the
 * target or on objects passed in.
 */
package webview

import android.content.ClipData
import android.content.Context
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View

import audio.AudioSource
import callbacks.ResultListener
import camera.ScreenFlashListener
import camera.StateValue
import camera.ValueObserver
import cameracore.ImageAvailableListener
import cameracore.ImageReaderProxy
import cameracore.MutableTags
import cameracore.StreamUpdater
import camerapipe.FetchBlock
import camerapipe.ImageReaderHandler
import camerapipe.PresenceFetcher
import camerautil.ScreenFlashWrapper
import compat.DelegatingBuilder
import components.ComponentFactory
import components.Qualified
import coroutines.JobHandle
import coroutines.Launcher
import credentials.SuccessHandler
import di.Container
import firebaseapp.AppInstance
import functions.FunctionAdapter
import futureadapter.Completer
import futureadapter.Resolver
import futures.VoidFunction
import futuretransform.AsyncMapper
import geolocation.PositionCallback
import geolocation.ServiceStatusListener
import graphics.InsetValues
import heartbeat.HeartBeatConsumer
import heartbeat.HeartBeatController
import ime.InputContent
import inputcompat.InputContentImpl
import insetstracking.InsetsCallback
import insetstracking.InsetsTracker
import listenable.Listenable
import locationflow.SettingsCheck
import locationsettings.SettingsResponse
import media.TimestampMapper
import messaging.Reply
import platforminfo.UserAgentPublisher
import processing.PendingFuture
import processing.SurfaceOutput
import scopes.ContextScope
import shared.Helpers
import support.ErrorCodes
import support.ExecutorProvider
import support.TaskRunnable
import tasks.CancelAction
import video.CaptureSession
import video.OutputState
import video.StreamCompletion
import viewcompat.ContentBuilder
import viewcompat.InsetsCompat
import viewcompat.InsetsListener
import viewcompat.LegacyContentBuilder
import viewcompat.ViewCompatHelper
import viewmatch.ViewMatcher
import widget.ContentEditText

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task

import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Several small callbacks around a single [target]; [kind] selects which behaviour an instance has.
 */
class CallbackAdapter(@JvmField val target: Any?, @JvmField val kind: Int) : Reply, ViewMatcher,
    InsetsListener, ValueObserver, OnSuccessListener<Any?>, OnCompleteListener<Any?>, OnFailureListener,
    Resolver, ComponentFactory, AsyncMapper, Transformer, ScreenFlashListener, ImageAvailableListener {

    /**
     * Fixes kind at 21, which selects the stream-update branch of attachCompleter for the given
     * updater; the session argument is not kept.
     */
    constructor(session: CaptureSession, updater: StreamUpdater) : this(updater, 21)

    /**
     * Writes each observed value into the target OutputState, so its state field reflects the most
     * recent value delivered.
     */
    override fun onNewValue(value: StateValue) {
        (target as OutputState).state = value
    }

    /**
     * Forwards the input to the wrapped FunctionAdapter and requires a Listenable back; any other
     * result type throws ClassCastException.
     */
    override fun apply(input: Any?): Listenable {
        return (target as FunctionAdapter).invoke(input) as Listenable
    }

    /**
     * Kind 15 returns the target itself as the component; every other kind builds a new
     * HeartBeatController on each call.
     */
    override fun create(container: Container): Any? {
        when (kind) {
            15 -> return target
            else -> {
                // Here the target is the Qualified key under which the container holds the
                // Executor handed to the controller.
                val qualified = target as Qualified
                return HeartBeatController(container.get(Context::class.java) as Context,
                    (container.get(AppInstance::class.java) as AppInstance).getPersistenceKey(),
                    container.setOf(Qualified.unqualified(HeartBeatConsumer::class.java)),
                    container.getProvider(UserAgentPublisher::class.java),
                    container.getQualified(qualified) as Executor)
            }
        }
    }

    /**
     * Returns true at the first class in the target array that the view is an instance of,
     * subclasses included through isInstance; an empty array never matches.
     */
    override fun matches(view: View): Boolean {
        val classes = target as Array<Class<*>>
        for (i in classes.indices) {
            if (classes[i].isInstance(view)) {
                return true
            }
        }
        return false
    }

    /**
     * Combines two inset types with InsetValues.max, once for the visible insets and once ignoring
     * visibility. The tracker and its callbacks are updated only when either combined value
     * changed, and the insets are returned as received, without being consumed.
     */
    override fun onApplyInsets(view: View, insets: InsetsCompat): InsetsCompat {
        val tracker = target as InsetsTracker
        val callbacks = tracker.callbacks
        val impl = insets.impl
        // 519 and 64 are inset type masks
        val current = InsetValues.max(impl.getInsets(519), impl.getInsets(64))
        val ignoringVisibility = InsetValues.max(impl.getInsetsIgnoringVisibility(519),
            impl.getInsetsIgnoringVisibility(64))
        // Comparing against the values stored last time means repeated passes that produce the
        // same insets cause no callback work.
        if (current != tracker.insets || ignoringVisibility != tracker.insetsIgnoringVisibility) {
            tracker.insets = current
            tracker.insetsIgnoringVisibility = ignoringVisibility
            // Callbacks run from last to first, and each has both new values written before
            // onInsetsChanged, so it can read them from its own fields.
            for (i in callbacks.size - 1 downTo 0) {
                val callback = callbacks[i] as InsetsCallback
                callback.insets = current
                callback.insetsIgnoringVisibility = ignoringVisibility
                callback.onInsetsChanged()
            }
        }
        return insets
    }

    /**
     * Passes IME-committed content to the view's receive-content path. It returns false when the
     * permission request fails, and otherwise true only if performReceiveContent returns null.
     */
    fun commitContent(content: InputContent, flags: Int, opts: Bundle?): Boolean {
        val view = target as ContentEditText
        val sdk = Build.VERSION.SDK_INT
        var extras = opts
        // Flag bit 1: read permission has to be requested before the content is passed on
        if (sdk >= 25 && (flags and 1) != 0) {
            // If requesting permission throws, the content is not passed to the view and false is
            // returned after a warning.
            try {
                (content.impl as InputContentImpl).requestPermission()
            } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                return false
            }
            val parcelable = (content.impl as InputContentImpl).getInputContentInfo() as Parcelable
            // The caller's Bundle is copied rather than changed, so adding the content-info extra
            // leaves opts untouched; a null opts gets a fresh Bundle.
            if (extras == null) {
                extras = Bundle()
            } else {
                extras = Bundle(extras)
            }
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable)
        }
        val impl = content.impl as InputContentImpl
        val data = ClipData(impl.getDescription(), ClipData.Item(impl.getContentUri()))
        val builder: ContentBuilder
        // From SDK 31 the delegating builder is used; below that the legacy builder gets the clip
        // and source set field by field. Both use source 2 and then receive the same link URI and
        // extras.
        if (sdk >= 31) {
            builder = DelegatingBuilder(data, 2)
        } else {
            val legacy = LegacyContentBuilder()
            builder = legacy
            legacy.clip = data
            legacy.source = 2
        }
        builder.setLinkUri(impl.getLinkUri())
        builder.setExtras(extras)
        // Only a null result from performReceiveContent counts as success here.
        return ViewCompatHelper.performReceiveContent(view, builder.build()) == null
    }

    /**
     * Completes the pending listener while holding the wrapper's lock; a null pending listener is
     * only logged, and completePendingListener is still called.
     */
    override fun onCompleted() {
        val wrapper = target as ScreenFlashWrapper
        synchronized(wrapper.lock) {
            if (wrapper.pendingListener == null) {
                Helpers.logWarning("ScreenFlashWrapper", "apply: pendingListener is null!")
            }
            wrapper.completePendingListener()
        }
    }

    /**
     * Sends the newest image to the handler's sink. A null image is ignored, and an
     * IllegalStateException from acquireLatestImage is caught and logged only when logging is
     * enabled, so it does not escape this callback.
     */
    override fun onImageAvailable(reader: ImageReaderProxy) {
        val handler = target as ImageReaderHandler
        try {
            val image = reader.acquireLatestImage()
            if (image != null) {
                handler.sink.onImage(image)
                return
            }
        } catch (e: IllegalStateException) {
            if (Helpers.isLoggingEnabled()) {
                Log.e("CXCP", "Failed to acquire latest image")
            }
        }
    }

    /**
     * Decodes a channel reply for the result listener. A list longer than one element is read as
     * code, message and details and becomes a failed Result. Any shorter list means success. A
     * non-list, such as null, becomes a channel-error failure naming the X509Certificate
     * instance-creation channel.
     */
    override fun reply(response: Any?) {
        val listener = target as ResultListener
        if (response is List<*>) {
            if (response.size > 1) {
                val code = response[0] as String
                val errorMessage = response[1] as String
                val details = response[2] as String?
                listener.invoke(Result.failure<Unit>(ChannelError(code, errorMessage, details)))
                return
            }
            listener.invoke(Result.success(Unit))
            return
        }
        listener.invoke(Result.failure<Unit>(ChannelError("channel-error",
            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.X509Certificate.pigeon_newInstance'.",
            "")))
    }

    /**
     * Each branch ties the given Completer to the target's completion and returns a descriptive
     * string.
     */
    override fun attachCompleter(completer: Completer): Any? {
        when (kind) {
            13 -> {
                // Kind 13 stores the completer on the PendingFuture so the future can be completed
                // through it later.
                val future = target as PendingFuture
                future.completer = completer
                return "SettableFuture hashCode: " + future.hashCode()
            }
            14 -> {
                (target as SurfaceOutput).closeCompleter = completer
                return "SurfaceOutputImpl close future complete"
            }
            // Kind 21 records the completer's hash under the stream-update tag in the builder
            // config. It registers a StreamCompletion callback on the builder and, through the
            // future, a CancelAction that runs on the main-thread executor. Both share one
            // AtomicBoolean done flag.
            21 -> {
                val updater = target as StreamUpdater
                val hash: Int = completer.hashCode()
                (updater.builder.config as MutableTags).values.put("androidx.camera.video.VideoCapture.streamUpdate", hash)
                val done = AtomicBoolean(false)
                val callback = StreamCompletion(done, completer, updater)
                val cancel = CancelAction(done, updater, callback, 15)
                val executor = ExecutorProvider.mainThread()
                val future = completer.future
                // The cancel listener is attached only when the completer exposes a future; the
                // callback is added to the builder either way.
                if (future != null) {
                    future.addListener(cancel, executor)
                }
                updater.builder.addCallback(callback)
                // The label puts the hash in hex; for example, a hash of 255 gives the tag
                // followed by [0xff].
                return String.format("%s[0x%x]", "androidx.camera.video.VideoCapture.streamUpdate",
                    completer.hashCode())
            }
            23 -> {
                val source = target as AudioSource
                // Release work is posted to the source's own executor instead of running on the
                // caller's thread.
                source.executor.execute(TaskRunnable(20, source, completer))
                return "AudioSource-release"
            }
            27 -> {
                (target as JobHandle).invokeOnCompletion(FunctionAdapter(completer, 11))
                return "Job.asListenableFuture"
            }
            else -> {
                // Any other kind launches FetchBlock with the completer in the fetcher's scope.
                val fetcher = target as PresenceFetcher
                Launcher.launch(fetcher.scope as ContextScope, null, FetchBlock(fetcher, completer, null), 3)
                return "FetchData for PipeCameraPresence0"
            }
        }
    }

    /**
     * Reports whether location services are usable. A failed task and a null response both report
     * the same ErrorCodes failure. Otherwise the listener gets true if GPS or network is usable,
     * and false when the states are null.
     */
    override fun onComplete(task: Task<Any?>) {
        val builder = target as DelegatingBuilder
        if (!task.isSuccessful) {
            (builder.delegate as ServiceStatusListener).onFailure(ErrorCodes.code(3), ErrorCodes.description(3), null)
            return
        }
        val response = task.result as SettingsResponse?
        if (response != null) {
            val states = response.settingsResult.states
            val gpsUsable = states != null && states.gpsUsable
            val networkUsable = states != null && states.networkUsable
            (builder.delegate as ServiceStatusListener).onStatus(gpsUsable || networkUsable)
            return
        }
        (builder.delegate as ServiceStatusListener).onFailure(ErrorCodes.code(3), ErrorCodes.description(3), null)
    }

    /**
     * The exception is not inspected; every failure is logged and reported to the position
     * callback with the same fixed error code.
     */
    override fun onFailure(exception: Exception) {
        val callback = target as PositionCallback
        Log.e("Geolocator", "Error trying to get last the last known GPS location")
        callback.onError(2)
    }

    /**
     * Kinds 5 to 8 all pass the result to a SuccessHandler. Kind 10 ignores the result and resumes
     * the settings check with its stored pending request. Any other kind requires the result to be
     * a Location.
     */
    override fun onSuccess(result: Any?) {
        val holder = target
        when (kind) {
            5 -> {
                (holder as SuccessHandler).invoke(result)
                return
            }
            6 -> {
                (holder as SuccessHandler).invoke(result)
                return
            }
            7 -> {
                (holder as SuccessHandler).invoke(result)
                return
            }
            8 -> {
                (holder as SuccessHandler).invoke(result)
                return
            }
            10 -> {
                val check = holder as SettingsCheck
                check.proceed(check.pendingRequest)
                return
            }
            else -> {
                (holder as PositionCallback).onPosition(result as Location)
                return
            }
        }
    }

    /**
     * Kind 19 applies the target VoidFunction. Every other kind needs a Long input for the
     * TimestampMapper, so a null or non-Long input throws.
     */
    override fun transform(input: Any?): Any? {
        when (kind) {
            19 -> return (target as VoidFunction).invoke(input)
            else -> return (target as TimestampMapper).map(input as Long)
        }
    }
}
