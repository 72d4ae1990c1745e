/*
 * Acts as a holder with five untyped slots and an integer `type` tag, serving many unrelated
 * roles. Each constructor fills the slots for one role, and that role's methods cast the slots
 * back to the types it expects. The roles include a camera capture pipeline that is built, then
 * torn down through `setupPipeline`, and HTTP header setup for a Firebase backend. Others are
 * cached reCAPTCHA config tasks, RecyclerView adapter update ops recycled through a pool, channel
 * event batching, account-info update callbacks and config builders. A method's casts only succeed
 * on an instance built by the matching constructor.
 */
package app.auth.firebase

import adapter.UpdateCallback
import android.app.Activity
import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.util.Size
import androidx.recyclerview.widget.RecyclerView
import appcore.AppInstance
import audio.AudioConfig
import bridge.ApiRegistry
import bridge.BridgeCodec
import bridge.HostDelegate
import buffers.BufferUtils
import buffers.EventBuffer
import callbacks.BatchListener
import camera.CameraHandle
import camera.CaptureCallback
import camera.CaptureUseCaseConfig
import camera.DeferredSurface
import camera.ImageOptions
import camera.ImageSource
import camera.OutputConfig
import camera.UseCaseKeys
import capture.CaptureInput
import capture.CaptureOutput
import capture.CloseAction
import capture.ProcessingAction
import capture.ProcessingStage
import capture.StageAction
import channels.ChannelResults
import channels.ClosedResult
import channels.EventChannel
import com.google.android.gms.internal.firebase_auth_api.B1_2
import com.google.android.gms.internal.firebase_auth_api.C0_2
import com.google.android.gms.internal.firebase_auth_api.C1_2
import com.google.android.gms.internal.firebase_auth_api.G0_2
import com.google.android.gms.internal.firebase_auth_api.O0_2
import com.google.android.gms.internal.firebase_auth_api.Q0_2
import com.google.android.gms.internal.firebase_auth_api.R0_2
import com.google.android.gms.internal.firebase_auth_api.S1
import com.google.android.gms.internal.firebase_auth_api.W0_2
import com.google.android.gms.internal.firebase_auth_api.X2_2
import com.google.android.gms.internal.firebase_auth_api.a2_2
import com.google.android.gms.internal.firebase_auth_api.d0_2
import com.google.android.gms.internal.firebase_auth_api.e3_2
import com.google.android.gms.internal.firebase_auth_api.m1_2
import com.google.android.gms.internal.firebase_auth_api.n1_2
import com.google.android.gms.internal.firebase_auth_api.o0_2
import com.google.android.gms.internal.firebase_auth_api.o1_2
import com.google.android.gms.internal.firebase_auth_api.s0_2
import com.google.android.gms.internal.firebase_auth_api.s1_2
import com.google.android.gms.internal.firebase_auth_api.t1_2
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.android.play.core.integrity.IntegrityTokenResponse
import com.google.android.recaptcha.RecaptchaAction
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthRegistrar
import common.Checks
import common.ObjectPool
import components.ComponentBuilder
import components.ComponentKey
import compose.Callbacks
import dispatch.IndexedDispatcher
import dual.DualProcessor
import dual.OutputPair
import executors.ExecutorUtil
import futures.FutureUtil
import graph.CameraDetails
import graph.GraphConfig
import graph.ReaderAdapter
import graph.StrictPolicy
import heartbeat.HeartbeatHolder
import links.Link
import listeners.IndexedListener
import listeners.MessageListener
import media.CaptureCallbackAdapter
import media.ColorRange
import media.GuardedReader
import media.ImageReaderWrapper
import media.ImmediateSurface
import media.OutputSpec
import messaging.Codec
import messaging.Messenger
import ops.PassThroughStep
import options.IoOptions
import options.TargetOptions
import readers.ReaderFactory
import recycler.PendingOp
import reorder.OpSorter
import signals.HeartbeatController
import signals.HeartbeatSource
import signals.NumberedStep
import steps.QuirkStep
import support.BatchAction
import support.Event
import support.GraphListener
import support.OptionsBuilder
import surfaces.LinkFunction
import surfaces.OutputEdge
import tasks.TaskBridge
import text.Concat
import threads.ThreadPools
import transforms.IndexedTransform
import unpack.ConfigUnpacker
import validation.AppIdentity
import validation.Require
import verification.RecaptchaFlow
import verification.VerificationRequest
import verification.VerificationResult
import java.net.HttpURLConnection
import java.security.GeneralSecurityException
import java.util.Objects
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor

/**
 * It is built as a component factory (`build`), as a task listener for the integrity-token
 * fallback (`onComplete`) and as the `W0_2` callback for account lookups and updates (`zza`, `h`).
 */
class RequestHandler : ComponentBuilder, OnCompleteListener<Any?>, W0_2 {

    /**
     * Set once by each constructor; `zza` and `h` branch on it, treating 9 and 10 specially and
     * every other value as the type-11 role.
     */
    @JvmField
    val type: Int

    /**
     * The slot meanings differ per role; for type 15, for example, `first` is the op pool,
     * `second` the pending ops, `third` the postponed ops, `fourth` the update callback and
     * `fifth` the sorter.
     */
    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    @JvmField
    var third: Any? = null

    @JvmField
    var fourth: Any? = null

    @JvmField
    var fifth: Any? = null

    /**
     * Leaves every slot null, so the slots must be filled before a builder such as
     * `buildOutputConfig` reads them; that builder names each slot still missing.
     */
    constructor(type: Int) {
        this.type = type
    }

    /**
     * Stores the five values in order with the given tag; `createSerialization` uses it with tag
     * 13.
     */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, fifth: Any?, type: Int) {
        this.type = type
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
        this.fifth = fifth
    }

    /**
     * `first` is a private lock object guarding the task cache map in `second`. `third` stays null
     * here, and while it is null `isEnforced` and `isPhoneAuditEnabled` both return false.
     */
    constructor(app: AppInstance, auth: FirebaseAuth) {
        this.type = 8
        this.first = Any()
        this.second = HashMap<String, Task<Any?>?>()
        this.fourth = app
        this.fifth = auth
    }

    /**
     * `third` becomes the client-version prefix, so version "X" later yields
     * "Android/Fallback/X/FirebaseCore-Android". `second` is left null so `addRequestHeaders` can
     * build the app identity lazily on its first call.
     */
    constructor(context: Context, app: AppInstance, version: String) {
        this.type = 12
        Require.notNull(context)
        this.first = context
        Require.notNull(app)
        this.fourth = app
        this.third = "Android/Fallback/$version"
    }

    /**
     * The lookup step of an account update: when `h` receives the lookup response, it combines
     * these slots with the first returned user into a type-10 handler.
     */
    constructor(client: d0_2, store: G0_2, callback: W0_2, token: t1_2, request: B1_2) {
        this.type = 9
        this.first = callback
        this.second = store
        this.third = token
        this.fourth = request
        Objects.requireNonNull(client)
        this.fifth = client
    }

    /**
     * The update step: `h` applies the update response to `user`, stored in `second`, and saves it
     * together with the token through the store in `third`.
     */
    constructor(client: d0_2, request: B1_2, user: n1_2, store: G0_2, token: t1_2, callback: W0_2) {
        this.type = 10
        this.first = request
        this.second = user
        this.third = store
        this.fourth = token
        this.fifth = callback
        Objects.requireNonNull(client)
    }

    /**
     * `h` turns the lookup response into a request that adds `attribute`, then chains into the
     * type-10 step using the client taken from `owner`.
     */
    constructor(owner: o0_2, callback: o0_2, token: t1_2, attribute: String, store: G0_2) {
        this.type = 11
        this.first = callback
        this.second = token
        this.third = attribute
        this.fourth = store
        this.fifth = owner
    }

    /**
     * `second` is a listener that dispatches through an index-14 dispatcher over the messenger's
     * registry; `third` is left null for `getBridge` to fill lazily.
     */
    constructor(messenger: Messenger, context: Context, delegate: HostDelegate) {
        this.type = 4
        this.first = messenger
        val registry = ApiRegistry(messenger)
        val dispatcher = IndexedDispatcher(registry, 14)
        this.second = MessageListener(dispatcher)
        this.fourth = context
        this.fifth = delegate
    }

    /**
     * Holds the inputs that `createProcessor` needs, one per slot.
     */
    constructor(threads: ThreadPools, graphConfig: GraphConfig, listener: GraphListener?, quirks: CameraQuirks, strictMode: StrictPolicy) {
        this.type = 0
        this.first = threads
        this.second = graphConfig
        this.third = listener
        this.fourth = quirks
        this.fifth = strictMode
    }

    /**
     * `fourth` is a channel with capacity `Int.MAX_VALUE`, so offers do not fail for lack of room;
     * undelivered elements go to the `CloseHandler`. `fifth` is the buffer that `collectBatches`
     * and `closeAndFlush` fill before handing events on.
     */
    constructor(source: FlowSource, action: BatchAction) {
        this.type = 1
        this.first = source
        this.second = action
        this.third = ExecutorUtil.newFlag(false)
        this.fourth = channels.Channel(Int.MAX_VALUE, onUndeliveredElement = CloseHandler(this, 3))
        this.fifth = EventBuffer()
    }

    /**
     * The pool keeps at most 30 released ops for reuse; both op lists start empty.
     */
    constructor(callback: UpdateCallback) {
        this.type = 15
        this.first = ObjectPool(30)
        this.second = ArrayList<PendingOp>()
        this.third = ArrayList<PendingOp>()
        this.fourth = callback
        this.fifth = OpSorter(this)
    }

    /**
     * `first` holds the processor and `second`/`third` the two cameras; `fourth` and `fifth` stay
     * null.
     */
    constructor(primaryCamera: CameraHandle, secondaryCamera: CameraHandle, processor: DualProcessor) {
        this.type = 5
        this.second = primaryCamera
        this.third = secondaryCamera
        this.first = processor
    }

    /**
     * Builds the type-2 capture graph and must run on the main thread. The shared `StateHolder` in
     * `third` is wired to the input edge, the readers, the link actions and the output edge;
     * `setupPipeline` later relies on that state.
     */
    constructor(config: CaptureUseCaseConfig, size: Size, characteristics: CameraCharacteristics, directMode: Boolean) {
        this.type = 2
        androidx.camera.core.impl.utils.Threads.checkMainThread()
        this.first = config
        // Without an unpacker the options cannot be derived, so construction fails; the message
        // names the target, or the config's string form when no target name is set.
        val unpacker = config.retrieve(UseCaseKeys.CAPTURE_UNPACKER, null) as ConfigUnpacker?
        if (unpacker == null) {
            val fallbackName = config.toString()
            val message = "Implementation is missing option unpacker for " + (config.retrieve(TargetOptions.TARGET_NAME, fallbackName) as String?)
            throw IllegalStateException(message)
        }
        val builder = OptionsBuilder()
        unpacker.unpack(config, builder)
        this.second = builder.build()
        val stage = StateHolder()
        stage.request = null
        stage.directReader = null
        this.third = stage
        val defaultExecutor = ExecutorUtil.direct()
        // When no IO executor option is set, processing runs on the direct executor.
        val executor = config.retrieve(IoOptions.IO_EXECUTOR, defaultExecutor) as Executor?
        val processing = ProcessingStage(executor!!, characteristics)
        this.fourth = processing
        val formats = ArrayList<Int>()
        // A non-zero dual output mode requests two formats, 32 then 256, which makes `dualOutput`
        // true further down.
        if ((config.retrieve(ImageOptions.DUAL_OUTPUT_MODE, 0) as Int) != 0) {
            formats.add(32)
            formats.add(256)
        } else {
            val bufferFormat = config.retrieve(CaptureUseCaseConfig.OPTION_BUFFER_FORMAT, null) as Int?
            val format = if (bufferFormat != null) {
                bufferFormat
            } else {
                val outputFormat = config.retrieve(ImageOptions.OUTPUT_FORMAT, null) as Int?
                if (outputFormat != null && outputFormat == 4101) 4101
                else if (outputFormat != null && outputFormat == 32) 32 else 256
            }
            formats.add(format)
        }
        val inputFormat = config.inputFormat()
        // Any reader provider option makes construction throw.
        if (config.retrieve(CaptureUseCaseConfig.OPTION_READER_PROVIDER, null) != null) {
            throw ClassCastException()
        }
        val primaryLink = Link()
        val secondaryLink = Link()
        val input = CaptureInput(size, inputFormat, formats, directMode, primaryLink, secondaryLink)
        this.fifth = input
        // The `StateHolder` was created fresh a few lines above, so both fields are still null and
        // this check passes during construction.
        Checks.state("CaptureNode does not support recreation yet.", stage.inputEdge == null && stage.primaryReader == null)
        stage.inputEdge = input
        val adapter = CaptureCallbackAdapter(stage, 1)
        val dualOutput = formats.size > 1
        val readerSource: ImageSource
        val secondaryWrapper: ImageReaderWrapper?
        val secondaryCallback: CaptureCallback?
        val primaryCallback: CaptureCallback
        val readyAction: StageAction
        // Outside direct mode, reader wrappers with capacity 4 are created. In dual mode they use
        // formats 256 and 32 whatever the input format; otherwise a single wrapper uses the input
        // format. Each callback combines the adapter with a wrapper callback so both see capture
        // results.
        if (!directMode) {
            if (dualOutput) {
                val primaryWrapper = ImageReaderWrapper(size.width, size.height, 256, 4)
                readerSource = primaryWrapper
                primaryCallback = Callbacks.combine(adapter, primaryWrapper.callback)
                secondaryWrapper = ImageReaderWrapper(size.width, size.height, 32, 4)
                secondaryCallback = Callbacks.combine(adapter, secondaryWrapper.callback)
            } else {
                val primaryWrapper = ImageReaderWrapper(size.width, size.height, inputFormat, 4)
                readerSource = primaryWrapper
                primaryCallback = Callbacks.combine(adapter, primaryWrapper.callback)
                secondaryCallback = null
                secondaryWrapper = null
            }
            readyAction = StageAction(stage, 0)
        } else {
            readerSource = ReaderAdapter(ReaderFactory.create(size.width, size.height, inputFormat, 4))
            stage.directReader = readerSource
            readyAction = StageAction(stage, 1)
            primaryCallback = adapter
            secondaryCallback = null
            secondaryWrapper = null
        }
        // The secondary callback is attached only when two formats were requested and a secondary
        // wrapper exists.
        input.primaryCallback = primaryCallback
        if (dualOutput && secondaryCallback != null) {
            input.secondaryCallback = secondaryCallback
        }
        val surface = readerSource.surface!!
        // Each surface may be assigned once, so a second assignment on the same input fails this
        // check.
        Checks.state("The surface is already set.", input.surface == null)
        input.surface = ImmediateSurface(surface, size, inputFormat)
        stage.primaryReader = GuardedReader(readerSource)
        // Image-available events from the readers are delivered on the main thread through
        // index-25 listeners on the shared stage.
        readerSource.setListener(IndexedListener(stage, 25), ExecutorUtil.mainThread())
        if (dualOutput && secondaryWrapper != null) {
            val secondarySurface = secondaryWrapper.surface
            Checks.state("The secondary surface is already set.", input.secondarySurface == null)
            input.secondarySurface = ImmediateSurface(secondarySurface, size, inputFormat)
            stage.secondaryReader = GuardedReader(secondaryWrapper)
            secondaryWrapper.setListener(IndexedListener(stage, 25), ExecutorUtil.mainThread())
        }
        // The primary link feeds the mode-specific ready action (0 or 1), and the secondary link
        // always feeds action 2.
        primaryLink.consumer = readyAction
        secondaryLink.consumer = StageAction(stage, 2)
        val outputLink = Link()
        val secondOutputLink = Link()
        // The same output edge is held by the stage and by the processing stage. Its two links
        // feed processing actions 0 and 1.
        val output = CaptureOutput(outputLink, secondOutputLink, inputFormat, formats)
        stage.outputEdge = output
        processing.input = output
        outputLink.consumer = ProcessingAction(processing, 0)
        secondOutputLink.consumer = ProcessingAction(processing, 1)
        // Each processing step slot is filled here with a fixed step. The seventh step is set only
        // under the condition below and is otherwise left untouched by this constructor.
        processing.firstStep = NumberedStep(15)
        val quirks = processing.quirks
        processing.secondStep = QuirkStep(quirks, 11)
        processing.fifthStep = PassThroughStep()
        processing.thirdStep = NumberedStep(13)
        processing.fourthStep = NumberedStep(14)
        processing.sixthStep = PassThroughStep()
        processing.eighthStep = IndexedTransform(14)
        // A conversion step is added when the input format is 35 or the processing stage asks for
        // forced conversion.
        if (inputFormat == 35 || processing.forceConversion) {
            processing.seventhStep = IndexedTransform(15)
        }
    }

    /**
     * Tears down the type-2 graph on the main thread; it needs the constructor's input edge and
     * primary reader, or the non-null assertions throw.
     */
    fun setupPipeline() {
        androidx.camera.core.impl.utils.Threads.checkMainThread()
        val d1 = this.third as StateHolder
        androidx.camera.core.impl.utils.Threads.checkMainThread()
        val input = d1.inputEdge!!

        val reader = d1.primaryReader!!
        val secondaryReader = d1.secondaryReader
        val surface = input.surface!!
        surface.close()
        val primarySurface = input.surface!!
        // Closing the primary reader waits for the surface's close future, and then runs on the
        // main thread.
        FutureUtil.wrap(primarySurface.closeFuture).addListener(CloseAction(reader, 0), ExecutorUtil.mainThread())
        // The extra surface is optional; its close action carries no reader.
        if (input.extraSurface != null) {
            input.extraSurface.close()
            FutureUtil.wrap(input.extraSurface.closeFuture).addListener(CloseAction(null, 1), ExecutorUtil.mainThread())
        }
        // A secondary surface exists only in dual-output mode; its reader is closed after that
        // surface finishes closing.
        if (input.outputFormats.size > 1 && input.secondarySurface != null) {
            input.secondarySurface.close()
            val secondarySurface = input.secondarySurface
            FutureUtil.wrap(secondarySurface.closeFuture).addListener(CloseAction(secondaryReader, 2), ExecutorUtil.mainThread())
        }
    }

    /**
     * Reads the type-0 slots and looks up camera metadata by the config's camera id; the support
     * check on those details becomes the processor's last argument.
     */
    fun createProcessor(session: CaptureSessionHandle, streamToSurfaceMap: Map<*, *>, outputToSurfaceMap: Map<*, *>): SessionProcessor {
        val threads = first as ThreadPools
        val graphConfig = second as GraphConfig
        val sessionMode = graphConfig.sessionMode
        val listener = third as GraphListener?
        val strictMode = fifth as StrictPolicy
        val quirks = fourth as CameraQuirks
        val details = quirks.metadataProvider.lookup(graphConfig.cameraId)

        return SessionProcessor(session, threads, sessionMode, streamToSurfaceMap, outputToSurfaceMap, listener, strictMode, CameraDetails.isSupported(details))
    }

    /**
     * Adds client identity, locale, app id and heartbeat headers to a connection on a type-12
     * instance.
     */
    fun addRequestHeaders(local: HttpURLConnection) {
        val app = fourth as AppInstance
        val str = (third as String?).toString() + "/FirebaseCore-Android"
        // The app identity is built on first use from the context's package and cached in `second`
        // for later calls.
        if (second == null) {
            val cn = first as Context
            second = AppIdentity(cn, cn.packageName)
        }
        local.setRequestProperty("X-Android-Package", (second as AppIdentity).packageName)
        local.setRequestProperty("X-Android-Cert", (second as AppIdentity).certFingerprint)
        local.setRequestProperty("Accept-Language", O0_2.k())
        local.setRequestProperty("X-Client-Version", str)
        // The locale comes from `fifth`, which is cleared at the end, so a set locale is sent on
        // one request only.
        local.setRequestProperty("X-Firebase-Locale", fifth as String?)

        // The app must still be alive before its options are read.
        app.checkAlive()
        local.setRequestProperty("X-Firebase-GMPID", app.options.applicationId)

        val holder = HeartbeatHolder.from(app)
        var header: String? = null
        if (holder != null) {
            val source = holder.heartbeatProvider.get() as HeartbeatSource?
            if (source != null) {
                // `Tasks.await` blocks until the header task finishes. A failed or interrupted
                // wait is logged and leaves the client header null.
                header = try {
                    Tasks.await((source as HeartbeatController).headerTask()) as String?
                } catch (e: ExecutionException) {
                    Log.w("LocalRequestInterceptor", "Unable to get heartbeats: ${e.message}")
                    null
                } catch (i: InterruptedException) {
                    Log.w("LocalRequestInterceptor", "Unable to get heartbeats: ${i.message}")
                    null
                }
            }
        }
        local.setRequestProperty("X-Firebase-Client", header)

        val holder2 = HeartbeatHolder.from(app)
        if (holder2 != null && holder2.appCheckProvider.get() != null) {
            throw ClassCastException()
        }
        if (!TextUtils.isEmpty(null)) {
            local.setRequestProperty("X-Firebase-AppCheck", null)
        }
        // Clears the one-shot locale after the headers are set.
        fifth = null
    }

    /**
     * The key becomes "*" whenever `O0_2.q` accepts `str`. A forced refresh, or no cached task,
     * fetches a new config; otherwise the cached task is reused. Either way the result goes
     * through the reCAPTCHA flow for `action`.
     */
    fun fetchTokenTask(str: String, forceRefresh: Boolean, action: RecaptchaAction): Task<*> {
        val key = if (O0_2.q(str)) "*" else str
        val cachedTask = this.getCachedTask(key)

        val recapTask = if (forceRefresh || cachedTask == null) {
            this.fetchRecaptchaTask(key, forceRefresh)
        } else {
            cachedTask
        }
        return recapTask.continueWithTask(RecaptchaFlow(this, action))
    }

    /**
     * Reads the cache under the lock held in `first`; an unknown key returns null.
     */
    fun getCachedTask(key: String): Task<Any?>? {
        val task: Task<Any?>?
        synchronized(this.first!!) {
            task = (this.second as HashMap<String, Task<Any?>?>)[key]
        }
        return task
    }

    /**
     * Records the op in the postponed list and applies it at once. Kind 1 shifts items as added, 2
     * removes them from the view, 4 marks them changed and 8 moves them. Any other kind throws,
     * but only after the op was already added to the list.
     */
    fun applyUpdate(update: PendingOp) {
        val callback = this.fourth as UpdateCallback
        (this.third as ArrayList<PendingOp>).add(update)
        when (update.kind) {
            1 -> callback.offsetAdded(update.start, update.count)

            2 -> {
                val position = update.start
                val itemCount = update.count
                val recyclerView = callback.recyclerView as RecyclerView
                recyclerView.O(position, false, itemCount)
                recyclerView.u0 = true
            }

            4 -> callback.markChanged(update.start, update.count)

            8 -> callback.offsetMoved(update.start, update.count)

            else -> throw IllegalArgumentException("Unknown update op type for $update")
        }
    }

    /**
     * Reuses a pooled op when one is free; every field is overwritten in both branches, so no
     * values left over from an op's earlier use carry over.
     */
    fun obtainUpdateOp(kind: Int, position: Int, count: Int): PendingOp {
        val op = (first as ObjectPool).acquire() as PendingOp?
        return if (op == null) {
            val created = PendingOp()
            created.kind = kind
            created.start = position
            created.count = count
            created
        } else {
            op.kind = kind
            op.start = position
            op.count = count
            op
        }
    }

    /**
     * Walks the postponed ops from newest to oldest, mapping position `i9` back to where it was
     * before they were applied. It also shifts each postponed op that lies beyond the position, by
     * one for kind 1 or back by one for kind 2. Example: a postponed add at 2 with count 3 maps
     * position 6 to 3.
     */
    fun transformPosition(i9: Int, kind: Int): Int {
        val p = this.third as ArrayList<PendingOp>
        var n = i9
        for (i in p.size - 1 downTo 0) {
            val update = p[i]
            when (update.kind) {
                // For a move, `start` and `count` are the from and to indexes. Example: a move
                // from 2 to 5 with position 3 and kind 2 sets the target to 4 and yields position
                // 4.
                8 -> {
                    val position = update.start
                    val position2 = update.count
                    val min: Int
                    val max: Int
                    if (position < position2) {
                        min = position
                        max = position2
                    } else {
                        min = position2
                        max = position
                    }
                    if (n in min..max) {
                        if (min == position) {
                            if (kind == 1) {
                                update.count = position2 + 1
                            } else if (kind == 2) {
                                update.count = position2 - 1
                            }
                            n++
                        } else {
                            if (kind == 1) {
                                update.start = position + 1
                            } else if (kind == 2) {
                                update.start = position - 1
                            }
                            n--
                        }
                    } else {
                        // A move lying wholly after the position has both its ends shifted.
                        if (n < position) {
                            if (kind == 1) {
                                update.start = position + 1
                                update.count = position2 + 1
                            } else if (kind == 2) {
                                update.start = position - 1
                                update.count = position2 - 1
                            }
                        }
                    }
                }

                else -> {
                    val position3 = update.start
                    // Earlier adds lower the position by their count and earlier removes raise it;
                    // ops starting after the position are shifted instead.
                    if (position3 <= n) {
                        if (update.kind == 1) {
                            n -= update.count
                        } else if (update.kind == 2) {
                            n += update.count
                        }
                    } else if (kind == 1) {
                        update.start = position3 + 1
                    } else if (kind == 2) {
                        update.start = position3 - 1
                    }
                }
            }
        }
        // Drops ops that the shifting has made empty. That means moves whose ends met or whose
        // target went negative, and other ops whose count fell to zero or below. Each dropped op
        // goes back to the pool.
        for (i in p.size - 1 downTo 0) {
            val update = p[i]
            if (update.kind == 8) {
                if (update.count != update.start && update.count >= 0) {
                } else {
                    p.removeAt(i)
                    (this.first as ObjectPool).release(update)
                }
            } else if (update.count <= 0) {
                p.removeAt(i)
                (this.first as ObjectPool).release(update)
            }
        }
        return n
    }

    /** Splits a remove or update op into runs that stay contiguous once the postponed ops are applied. */
    fun dispatchUpdate(update: PendingOp) {
        val updateType = update.kind
        if (updateType == 1 || updateType == 8) {
            throw IllegalArgumentException("should not dispatch add or move for pre layout")
        }
        // The first item's translated position starts the first run, and `previous` keeps its
        // position before the translation.
        var transform = this.transformPosition(update.start, updateType)
        var previous = update.start
        // Removes step by 0 because after each removal the next item slides into the same index;
        // updates step by 1 through consecutive indexes.
        val position = if (updateType == 2) 0 else if (updateType == 4) 1 else throw IllegalArgumentException("op should be remove or update.$update")

        var size = 1
        var i = 1
        while (i < update.count) {
            val nextPos = update.start + position * i
            val transform2 = this.transformPosition(nextPos, update.kind)

            // A remove run grows while items translate to the same spot, and an update run grows
            // while they translate to consecutive spots. For example, a remove at 4 with count 3
            // and no postponed ops forms a single run of size 3.
            val canMerge = if (update.kind == 2) {
                transform2 == transform
            } else {
                update.kind == 4 && transform2 == transform + 1
            }

            if (canMerge) {
                size++
            } else {
                // A break in contiguity dispatches the finished run at its original position, then
                // starts a new run of size 1.
                val updateOp = this.obtainUpdateOp(update.kind, transform, size)
                this.dispatchFirstPass(updateOp, previous)
                (this.first as ObjectPool).release(updateOp)

                // Only updates advance the original position; removed items leave the following
                // ones at the same index.
                if (update.kind == 4) {
                    previous += size
                }
                size = 1
                transform = transform2
            }
            i++
        }
        (this.first as ObjectPool).release(update)
        // `size` starts at 1 and is only ever reset to 1, so the final run is always dispatched.
        if (size > 0) {
            val updateOp2 = this.obtainUpdateOp(update.kind, transform, size)
            this.dispatchFirstPass(updateOp2, previous)
            (this.first as ObjectPool).release(updateOp2)
        }
    }

    /**
     * Notifies `onDispatch` with the translated op, then applies it at pre-layout position `i`.
     * For removes it also raises `recyclerView.r0.c` by the count.
     */
    fun dispatchFirstPass(update: PendingOp, i: Int) {
        val callback = this.fourth as UpdateCallback
        callback.onDispatch(update)
        when (update.kind) {
            2 -> {
                val count = update.count
                val recyclerView = callback.recyclerView as RecyclerView
                recyclerView.O(i, true, count)
                recyclerView.u0 = true
                recyclerView.r0.c += count
            }

            4 -> callback.markChanged(i, update.count)

            else -> throw IllegalArgumentException("only remove and update ops can be dispatched in first pass")
        }
    }

    /**
     * Returns false only when the offer reports the channel closed.
     */
    fun hasValue(event: Event): Boolean {
        return (this.fourth as EventChannel).offer(event) !is ClosedResult
    }

    /**
     * With `inner` true the cache is skipped, which forces a fresh request. The request runs
     * through `auth.e`, and its result continues in a `TaskBridge` tagged 17 with the normalized
     * key.
     */
    fun fetchRecaptchaTask(str: String, inner: Boolean): Task<Any?> {
        val task = if (O0_2.q(str)) "*" else str
        if (!inner) {
            val cached = this.getCachedTask(task)
            if (cached != null) {
                return cached
            }
        }
        val auth = this.fifth as FirebaseAuth
        return auth.e.execute(s0_2(auth.k)).continueWithTask(TaskBridge(this, task, 17, false)) as Task<Any?>
    }

    /**
     * Routes an error to the role's callback: `first` for type 9, `fifth` for type 10. Every other
     * type passes the parsed status to the store in `fourth`.
     */
    override fun zza(g: String) {
        when (type) {
            9 -> {
                (first as W0_2).zza(g)
            }

            10 -> {
                (fifth as W0_2).zza(g)
            }

            else -> {
                (fourth as G0_2).q(core.StatusParser.parse(g))
            }
        }
    }

    override fun h(response: Q0_2) {
        when (type) {
            // Continues from a lookup with its first user; a null or empty user list ends with the
            // "No users" error. The type-10 handler is posted to `/setAccountInfo` with the same
            // request, store, token and callback.
            9 -> {
                val callback = this.first as W0_2
                val users = (response as m1_2).a.a
                if (users != null && !users.isEmpty()) {
                    val client = fifth as d0_2
                    val store = second as G0_2
                    val token = third as t1_2
                    val user = users[0] as n1_2
                    val request = fourth as B1_2
                    Require.notNull(token)
                    Require.notNull(user)
                    val next = RequestHandler(client, request, user, store, token, callback)
                    val api = client.b as R0_2
                    val urls = api.a
                    O0_2.E(urls.buildUrl("/setAccountInfo", api.f), request, next, C1_2(), urls.requestHelper as RequestHandler)
                } else {
                    callback.zza("No users")
                }
            }

            // Each profile field is cleared when named in the request's deleted set (`request.x`).
            // Otherwise it is overwritten only by a non-null value from the request.
            10 -> {
                val user = second as n1_2
                val request = this.first as B1_2
                val result = response as C1_2
                Require.notEmpty("EMAIL")
                val deleted = request.x as o1_2
                val contains = deleted.a.contains("EMAIL")
                var list: List<*>? = null
                if (contains) {
                    user.b = null
                } else {
                    val email = request.d
                    if (email != null) {
                        user.b = email
                    }
                }
                Require.notEmpty("DISPLAY_NAME")
                if (deleted.a.contains("DISPLAY_NAME")) {
                    user.d = null
                } else {
                    val displayName = request.c
                    if (displayName != null) {
                        user.d = displayName
                    }
                }
                Require.notEmpty("PHOTO_URL")
                if (deleted.a.contains("PHOTO_URL")) {
                    user.e = null
                } else {
                    val photoUrl = request.v
                    if (photoUrl != null) {
                        user.e = photoUrl
                    }
                }
                if (!TextUtils.isEmpty(request.e)) {
                    val bytes: ByteArray? = "redacted".toByteArray()
                    Require.notEmpty(if (bytes == null) null else Base64.encodeToString(bytes, 0))
                }
                Require.notEmpty("delete_passkey")
                if (deleted.a.contains("delete_passkey")) {
                    val passkeyFlag = C0_2.b
                    val cleared = S1.e
                    Require.notNull(cleared)
                    user.m = cleared
                }
                // The user's provider list is replaced by the response's list, or emptied when the
                // response has none.
                val changed = result.b
                if (changed != null) {
                    list = changed.a
                }
                val list1 = list ?: ArrayList<Any?>()
                user.f = o1_2(1).also { it.a.addAll(list1) }
                val store = third as G0_2
                var token = fourth as t1_2
                Require.notNull(token)
                val accessToken = result.c
                val refreshToken = result.d
                // The token is replaced only when both access and refresh tokens came back; its
                // `d` value is carried over. The store then receives the token and user together.
                if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken)) {
                    val expiresIn = result.e
                    token = t1_2(refreshToken, accessToken, expiresIn, token.d)
                }
                store.g(token, user)
            }

            else -> {
                // Type 11: builds an update request from the token's id token with `attribute`
                // added to `request.y`. It then chains into the type-10 step with the first
                // looked-up user; no users ends with "No users.".
                val callback = this.first as o0_2
                val users = (response as m1_2).a.a
                if (users != null && !users.isEmpty()) {
                    val user = users[0] as n1_2
                    val request = B1_2()
                    val token = second as t1_2
                    val idToken = token.b
                    Require.notEmpty(idToken)
                    request.b = idToken
                    val attribute = third as String?
                    Require.notEmpty(attribute)
                    (request.y as o1_2).a.add(attribute)
                    val owner = fifth as o0_2
                    val store = fourth as G0_2
                    val client = owner.d
                    Require.notNull(user)
                    val next = RequestHandler(client, request, user, store, token, callback)
                    val api = client.b as R0_2
                    val urls = api.a
                    O0_2.E(urls.buildUrl("/setAccountInfo", api.f), request, next, C1_2(), urls.requestHelper as RequestHandler)
                } else {
                    callback.zza("No users.")
                }
            }
        }
    }

    /**
     * A successful task with a non-empty integrity token resolves the shared completion source
     * with that token. Any failure, null result or empty token is logged and falls back to the
     * reCAPTCHA flow. `trySetResult` does not throw if the source was already completed.
     */
    override fun onComplete(task: Task<Any?>) {
        val flow = first as RecaptchaFlow
        val completion = second as TaskCompletionSource<Any?>
        val auth = third as FirebaseAuth
        val request = fourth as VerificationRequest
        val activity = fifth as Activity

        if (task.isSuccessful && task.result != null && !TextUtils.isEmpty((task.result as IntegrityTokenResponse).token())) {
            val token = (task.result as IntegrityTokenResponse).token()
            completion.trySetResult(VerificationResult(null, token, null))
            return
        }
        Log.e("C", "Play Integrity Token fetch failed, falling back to Recaptcha" + (if (task.exception == null) "" else task.exception!!.message).toString())
        flow.fallback(auth, request, activity, completion)
    }

    /**
     * True while any op waits in the pending list in `second`.
     */
    fun hasPendingUpdates(): Boolean {
        return (this.second as ArrayList<*>).size > 0
    }

    /**
     * Tracks every postponed add or move forward through the later postponed ops. Returns true if
     * any item it touched ends up at `startPosition`; removes and updates are not checked.
     */
    fun hasPendingChangeAt(startPosition: Int): Boolean {
        val updates = this.third as ArrayList<PendingOp>
        val size = updates.size
        for (i in 0 until size) {
            val update = updates[i]
            val opType = update.kind
            if (opType == 8) {
                if (this.findPositionAfter(update.count, i + 1) == startPosition) {
                    return true
                }
            } else if (opType == 1) {
                val count = update.count
                for (count2 in update.start until update.start + count) {
                    if (this.findPositionAfter(count2, i + 1) == startPosition) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Maps `position` forward through postponed ops from index `startAfter`, returning -1 if a
     * later remove covers it. Example: position 5 after a remove at 3 with count 2 becomes 3,
     * while position 4 returns -1.
     */
    fun findPositionAfter(position: Int, startAfter: Int): Int {
        var added = position
        val updates = this.third as ArrayList<PendingOp>
        val size = updates.size
        for (i in startAfter until size) {
            val update = updates[i]
            if (update.kind == 8) {
                // A moved item jumps to the move's target; otherwise the index is adjusted for an
                // item leaving before it and one arriving at or before it.
                if (update.start == added) {
                    added = update.count
                } else {
                    if (update.start < added) {
                        added--
                    }
                    if (update.count <= added) {
                        added++
                    }
                }
            } else {
                if (update.start <= added) {
                    if (update.kind == 2) {
                        if (added < update.start + update.count) {
                            return -1
                        }
                        added -= update.count
                    } else if (update.kind == 1) {
                        added += update.count
                    }
                }
            }
        }
        return added
    }

    /**
     * Postponed ops were already applied by `applyUpdate`, so they only get `onDispatch` here.
     * Pending ops are then dispatched and applied in list order, and both lists are recycled. A
     * pending op of any other kind is skipped but still recycled.
     */
    fun dispatchUpdates() {
        val callback = this.fourth as UpdateCallback
        val postponed = this.third as ArrayList<PendingOp>
        val postponedSize = postponed.size
        for (i in 0 until postponedSize) {
            (this.fourth as UpdateCallback).onDispatch(postponed[i])
        }
        this.recycleOps(postponed)
        val updates = this.second as ArrayList<PendingOp>
        val size = updates.size
        for (i in 0 until size) {
            val update = updates[i]
            when (update.kind) {
                1 -> {
                    callback.onDispatch(update)
                    callback.offsetAdded(update.start, update.count)
                }

                2 -> {
                    callback.onDispatch(update)
                    val position = update.start
                    val itemCount = update.count
                    val recyclerView = callback.recyclerView as RecyclerView
                    recyclerView.O(position, true, itemCount)
                    recyclerView.u0 = true
                    recyclerView.r0.c += itemCount
                }

                4 -> {
                    callback.onDispatch(update)
                    callback.markChanged(update.start, update.count)
                }

                8 -> {
                    callback.onDispatch(update)
                    callback.offsetMoved(update.start, update.count)
                }
            }
        }
        this.recycleOps(updates)
    }

    /**
     * Returns every op to the pool and empties the list, so no list still refers to an op the pool
     * may reuse.
     */
    fun recycleOps(ops: ArrayList<PendingOp>) {
        val size = ops.size
        for (i in 0 until size) {
            (this.first as ObjectPool).release(ops[i])
        }
        ops.clear()
    }

    /**
     * Only a call that actually closes the channel drains it. The leftover events are buffered and
     * handed to `first` as a list, and a non-empty buffer is cleared after the handoff.
     */
    fun closeAndFlush(error: Throwable) {
        val buffer = fifth as EventBuffer
        val channel = fourth as EventChannel
        if (channel.close(error, false)) {
            var next = channel.poll()
            while (next !is ClosedResult) {
                ChannelResults.check(next)
                buffer.addLast(next)
                next = channel.poll()
            }
            if (!buffer.isEmpty()) {
                (first as BatchListener).invoke(BufferUtils.toList(buffer))
                buffer.clear()
            }
        }
    }

    /**
     * An `Activity` context runs the task through `runOnUiThread`, immediately if already on the
     * UI thread; any other context posts it to the main looper's queue.
     */
    fun runOnMainThread(task: Runnable) {
        val context = fourth as Context?
        if (context is Activity) {
            context.runOnUiThread(task)
            return
        }
        Handler(Looper.getMainLooper()).post(task)
    }

    /**
     * Creates the codec on first call and returns the same one afterwards.
     */
    fun getBridge(): Codec {
        if (third == null) {
            third = BridgeCodec(this)
        }
        return third as BridgeCodec
    }

    /**
     * Passes the five slots as component keys, in slot order, to the registrar's factory along
     * with the container.
     */
    override fun build(container: StateHolder): Any {
        return FirebaseAuthRegistrar.`_lambda$getComponents$0`(
            this.first as ComponentKey,
            this.second as ComponentKey,
            this.third as ComponentKey,
            this.fourth as ComponentKey,
            this.fifth as ComponentKey,
            container
        )
    }

    /**
     * True only for the exact value "AUDIT"; null flags give false.
     */
    fun isPhoneAuditEnabled(): Boolean {
        val flags = this.third as s1_2?
        return flags != null && flags.a("PHONE_PROVIDER") == "AUDIT"
    }

    fun buildAudioSettings(): AudioConfig {
        val missing = ""
        if (missing.isNotEmpty()) {
            throw IllegalStateException("Missing required properties:$missing")
        }
        // Every slot must hold an Int; a null slot fails at its cast before any range check.
        val audioSource = first as Int
        val captureSampleRate = second as Int
        val encodeSampleRate = third as Int
        val channelCount = fourth as Int
        val audioFormat = fifth as Int
        val settings = AudioConfig(audioSource, captureSampleRate, encodeSampleRate, channelCount, audioFormat)

        // Collects every failing name, so one exception lists them all; for example, audioSource
        // -1 with channelCount 0 gives " audioSource channelCount". The settings object is
        // returned only if none fail.
        var errorMsg = missing
        if (audioSource == -1) {
            errorMsg += " audioSource"
        }
        if (captureSampleRate <= 0) {
            errorMsg += " captureSampleRate"
        }
        if (encodeSampleRate <= 0) {
            errorMsg = Concat.join(errorMsg, " encodeSampleRate")
        }
        if (channelCount <= 0) {
            errorMsg = Concat.join(errorMsg, " channelCount")
        }
        if (audioFormat == -1) {
            errorMsg = Concat.join(errorMsg, " audioFormat")
        }
        if (errorMsg.isNotEmpty()) {
            throw IllegalArgumentException("Required settings missing or non-positive:$errorMsg")
        }
        return settings
    }

    /**
     * Builds one output spec per stream from the map key's primary and secondary parts, adding a
     * camera only when its edge has one; the primary part supplies the format.
     */
    fun linkSurfaceEdge(node1: CameraHandle, node2: CameraHandle, edgeNode1: OutputEdge, edgeNode2: OutputEdge, mapEntry: Map.Entry<*, *>) {
        val consumer = mapEntry.value as OutputEdge?
        corelog.Logger.debug("DualSurfaceProcessorNode", "     -> outputEdge = $consumer")
        val size1 = edgeNode1.streamSpec.resolution
        val cropRect1 = (mapEntry.key as OutputPair).primary.cropRect
        val camera1 = if (edgeNode1.hasCamera) node1 else null
        val rotation1 = (mapEntry.key as OutputPair).primary.rotation
        val mirroring1 = (mapEntry.key as OutputPair).primary.mirroring
        val primarySpec = OutputSpec(size1, cropRect1, camera1, rotation1, mirroring1)
        val size2 = edgeNode2.streamSpec.resolution
        val cropRect2 = (mapEntry.key as OutputPair).secondary.cropRect
        val camera2 = if (edgeNode2.hasCamera) node2 else null
        val rotation2 = (mapEntry.key as OutputPair).secondary.rotation
        val mirroring2 = (mapEntry.key as OutputPair).secondary.mirroring
        val secondarySpec = OutputSpec(size2, cropRect2, camera2, rotation2, mirroring2)
        val outputFormat = (mapEntry.key as OutputPair).primary.outputFormat
        androidx.camera.core.impl.utils.Threads.checkMainThread()
        // The consumer must be open and not yet linked. It is marked linked before the async work
        // starts, so a second call fails even while the first is pending.
        consumer!!.checkNotClosed()
        Checks.state("Consumer can only be linked once.", !consumer.linked)
        consumer.linked = true
        val provider = consumer.provider
        // Once the provider's surface future completes, the link function runs on the main thread;
        // its result goes to a `TaskBridge` tagged 11.
        val nodes = futures.Futures.transformAsync(provider.surfaceFuture(), LinkFunction(consumer, provider, outputFormat, primarySpec, secondarySpec), ExecutorUtil.mainThread())
        futures.Futures.addCallback(nodes, TaskBridge(this, consumer, 11, false), ExecutorUtil.mainThread())
    }

    /**
     * Reads the flags under the same lock as the task cache; both "ENFORCE" and "AUDIT" count as
     * enforced, and missing flags or a missing value give false.
     */
    fun isEnforced(status: String): Boolean {
        synchronized(this.first!!) {
            val flags = this.third as s1_2?
            if (flags != null) {
                val a = flags.a(status)
                if (a != null) {
                    return a == "ENFORCE" || a == "AUDIT"
                }
            }
            return false
        }
    }

    fun buildOutputConfig(): OutputConfig {
        // Accumulates the name of each null slot; for example, null `first` and `fourth` give "
        // surface surfaceGroupId", and any name found causes the throw.
        var missing = if (this.first == null) " surface" else ""
        if (this.second == null) {
            missing += " sharedSurfaces"
        }
        if (this.third == null) {
            missing = Concat.join(missing, " mirrorMode")
        }
        if (this.fourth == null) {
            missing = Concat.join(missing, " surfaceGroupId")
        }
        if (this.fifth == null) {
            missing = Concat.join(missing, " dynamicRange")
        }
        if (missing.isNotEmpty()) {
            throw IllegalStateException("Missing required properties:$missing")
        }
        return OutputConfig(
            this.first as DeferredSurface,
            this.second as List<*>,
            this.third as Int?,
            this.fourth as Int?,
            this.fifth as ColorRange
        )
    }

    companion object {

        @JvmField
        var sharedCounter: Int = 0

        /**
         * Validates serialization parameters before storing them under tag 13.
         */
        @JvmStatic
        @Throws(GeneralSecurityException::class)
        fun createSerialization(typeUrl: String, value: a2_2, materialType: X2_2, prefixType: e3_2, idRequirement: Int?): RequestHandler {
            val raw = e3_2.e
            // A RAW prefix must have no id requirement, and every other prefix must have one.
            if (idRequirement != null && prefixType == raw) {
                throw GeneralSecurityException("Cannot set idRequirement for OutputPrefixType RAW")
            }
            if (idRequirement == null && prefixType != raw) {
                throw GeneralSecurityException("Cannot have null idRequirement unless OutputPrefixType is RAW")
            }
            // Each character must lie between '!' and '~', so a space fails; "a b" fails at
            // position 1.
            for (i in typeUrl.indices) {
                val charAt = typeUrl[i]
                if (charAt < '!' || charAt > '~') {
                    throw GeneralSecurityException("typeURL $typeUrl contains non-ascii character at position $i")
                }
            }
            return RequestHandler(typeUrl, value, materialType, prefixType, idRequirement, 13)
        }

        /**
         * Receives events into the buffer, drains whatever else is queued and hands the batch to the
         * action until it leaves the buffer untouched; on failure the channel is closed and flushed.
         */
        @JvmStatic
        suspend fun collectBatches(handler: RequestHandler) {
            val channel = handler.fourth as EventChannel
            val buffer = handler.fifth as EventBuffer
            try {
                while (true) {
                    // Suspends until at least one event arrives, then drains everything already
                    // queued without suspending.
                    buffer.addLast(channel.receive())
                    while (!buffer.isEmpty()) {
                        var next = channel.poll()
                        while (next !is ClosedResult) {
                            ChannelResults.check(next)
                            buffer.addLast(next)
                            next = channel.poll()
                        }
                        // The batch action is called again while it keeps removing events. For
                        // example, with 3 buffered events it consumes 2, so the loop polls and
                        // calls it again; once a call leaves the count unchanged, the loop goes
                        // back to waiting.
                        val sizeBefore = buffer.count
                        (handler.second as BatchAction).invoke(buffer)
                        if (sizeBefore == buffer.count) {
                            break
                        }
                    }
                }
            } catch (e: Throwable) {
                // On any failure, including cancellation, queued events are flushed to the
                // listener before the error is rethrown.
                handler.closeAndFlush(e)
                throw e
            }
        }

        @JvmStatic
        fun logError(error: Throwable) {
            // Logs the class name, message and full stack trace as one error line.
            Log.e("WebChromeClientImpl", error.javaClass.simpleName + ", Message: " + error.message + ", Stacktrace: " + Log.getStackTraceString(error))
        }
    }
}
