/*
 * Gives one class many unrelated roles, with four untyped slots (first to fourth) whose meaning
 * depends on which constructor built the instance and on kind. The roles include Firebase Auth
 * user-record parsing and encrypted preference storage, builders and validators for key
 * parameters, reCAPTCHA retry continuations, CameraX surface processing, torch-as-flash decisions,
 * recorder callbacks, emoji metadata indexing, support action-mode wrapping, DataStore
 * initialisation and Flutter messenger channels. Each method casts the slots to the types its own
 * constructor stored. A method must therefore be called only on an instance built for that role. A
 * few methods branch on kind to tell apart closely related roles, such as the two reCAPTCHA
 * continuations or the two MFA request senders.
 */
@file:Suppress("UNCHECKED_CAST")

package app.auth.firebase

import actionmode.ActionModeCallback
import actionmode.ActionModeWrapper
import actionmode.SupportActionMode
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.hardware.camera2.CaptureResult
import android.os.Build
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.LocaleSpan
import android.text.style.TtsSpan
import android.text.style.URLSpan
import android.util.Base64
import android.util.Log
import android.util.SparseArray
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import appcore.AppInstance
import authmodel.AuthError
import authmodel.Credential
import authmodel.MultiFactorInfo
import authmodel.PasskeyInfo
import authmodel.PhoneMultiFactorInfo
import authmodel.TotpMultiFactorInfo
import authstore.CryptoHelper
import authstore.RecaptchaTokenContinuation
import authstore.StoredUser
import authstore.UserInfo
import authstore.UserMetadata
import callbacks.EdgeCallback
import camera.CameraInternal
import camera.CameraRepository
import cameraid.CameraDevices
import camerautil.CameraExecutors
import camerautil.IndexedRunnable
import camerautil.TransformUtils
import camerax.CaptureCallback
import camerax.CaptureErrors
import camerax.CaptureResultHandler
import camerax.MapRunnable
import camerax.PendingTask
import channels.OverflowPolicy
import checks.Args
import collection.LongMap
import collection.SimpleMap
import collection.SmallMap
import com.google.android.gms.internal.firebase_auth_api.A3_2
import com.google.android.gms.internal.firebase_auth_api.A4_2
import com.google.android.gms.internal.firebase_auth_api.B4
import com.google.android.gms.internal.firebase_auth_api.B5_2
import com.google.android.gms.internal.firebase_auth_api.C4_2
import com.google.android.gms.internal.firebase_auth_api.D3
import com.google.android.gms.internal.firebase_auth_api.D4_2
import com.google.android.gms.internal.firebase_auth_api.G0_2
import com.google.android.gms.internal.firebase_auth_api.J0_2
import com.google.android.gms.internal.firebase_auth_api.L1_2
import com.google.android.gms.internal.firebase_auth_api.O0_2
import com.google.android.gms.internal.firebase_auth_api.Q0_2
import com.google.android.gms.internal.firebase_auth_api.R0_2
import com.google.android.gms.internal.firebase_auth_api.R1_2
import com.google.android.gms.internal.firebase_auth_api.S2
import com.google.android.gms.internal.firebase_auth_api.U5
import com.google.android.gms.internal.firebase_auth_api.W0_2
import com.google.android.gms.internal.firebase_auth_api.X2_2
import com.google.android.gms.internal.firebase_auth_api.c6
import com.google.android.gms.internal.firebase_auth_api.d0_2
import com.google.android.gms.internal.firebase_auth_api.d6
import com.google.android.gms.internal.firebase_auth_api.g1_2
import com.google.android.gms.internal.firebase_auth_api.i0_2
import com.google.android.gms.internal.firebase_auth_api.i1_2
import com.google.android.gms.internal.firebase_auth_api.j0
import com.google.android.gms.internal.firebase_auth_api.o3_2
import com.google.android.gms.internal.firebase_auth_api.t1_2
import com.google.android.gms.internal.firebase_auth_api.u3_2
import com.google.android.gms.internal.firebase_auth_api.x3
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.recaptcha.RecaptchaAction
import com.google.firebase.auth.FirebaseAuth
import common.CameraIds
import common.Holder
import completion.Completer
import config.OutputConfig
import contexts.EmptyContext
import coordination.CameraCoordinator
import coordination.Text
import coordination.UseCaseConfigFactory
import core.ImageCaptureException
import core.StatusParser
import core.SurfaceRequestCallback
import core.TransformationInfo
import core.TypeOrdinals
import corelog.Logger
import datastore.DataState
import datastore.DataStoreImpl
import datastore.MessageConsumer
import datastore.OnCompletion
import datastore.CompletionHandler
import datastore.RunInitTasks
import devices.CameraManagerProvider
import emoji.EmojiMetadata
import emoji.MetadataNode
import encoder.EncodedData
import encoder.EncodedDataCopy
import encoder.EncoderCallback
import encoder.OutputConfigUpdate
import endpoints.ApiEndpoints
import flatbuf.MetadataList
import flows.CallbackFlow
import functional.ValueConsumer
import futures.Futures
import hooks.ListenerHandle
import hooks.LogSink
import io.flutter.embedding.engine.FlutterJNI
import jobs.CompletionSignal
import jobs.Job
import jobs.JobKeys
import jobs.TaskScope
import lambdas.BoundCallback
import lazyinit.Lazies
import lists.Lists
import loader.NativeLoader
import logging.TaggedLogger
import menu.MenuBuilder
import menu.MenuItemWrapper
import menu.MenuWrapper
import menucompat.SupportMenuItem
import messaging.BinaryMessenger
import messaging.MessageCodec
import messaging.MessageHandler
import messaging.MethodCallHandler
import messaging.MethodCodec
import messaging.Reply
import messaging.ReplyAdapter
import messaging.StandardCodec
import meta.FrameMetadataSource
import org.json.JSONException
import org.json.JSONObject
import outputs.OutputMap
import preconditions.Preconditions
import queues.MessageQueue
import quirks.CameraQuirks
import recording.Recorder
import recording.RecordingSession
import results.MethodResult
import results.ResultSink
import spec.StreamSpecBuilder
import sqlresult.OperationResult
import surface.SurfaceEdge
import surface.SurfaceOutputFactory
import surface.SurfaceProcessor
import surface.TransformInput
import sync.SimpleMutex
import taskqueue.TaskQueue
import tasks.BoundRunnable
import threading.Threads
import torch.TorchFlashPolicy
import values.LazyValue
import workers.DefaultWorker
import zoom.ZoomCalculator
import camera.StreamSpec
import core.SurfaceRequest

import java.io.File
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.util.Locale
import java.util.Objects

class MultiStageWorker : Continuation<Any?, Task<Any?>>,
    W0_2,
    EncoderCallback, ActionModeCallback, OperationResult, TorchFlashPolicy {

    /**
     * Role selector. Constructors set it, and then, setValidatedKeySize, h and zza read it to
     * choose a branch. Most other methods rely only on the slot types their constructor stored.
     */
    var kind: Int = 0
    /**
     * The four slots have no fixed meaning. For example, first holds a Context for the preference
     * store, a SurfaceProcessor for the surface node, and a key size for the parameter builders,
     * so any read must match the constructor that ran.
     */
    var first: Any? = null
    var second: Any? = null
    var third: Any? = null
    var fourth: Any? = null

    /**
     * Only kind is set. The flag is not read, and all four slots stay null until setters or later
     * assignments fill them.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    // The kind selects which of the merged roles this instance plays.
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            // Kind 6 holds a set, a NativeLoader and a DefaultWorker together. The fourth slot
            // stays null.
            6 -> {
                val loader = NativeLoader(4)
                val worker = DefaultWorker()
                first = HashSet<Any?>()
                second = loader
                third = worker
            }
            16 -> { first = null; second = null; third = null; fourth = null }
            // Kinds 17, 18 and 21 start with a preset X2_2 constant in fourth and nothing else.
            // Key, IV and tag sizes are filled later by the setters before a build method is
            // called.
            17 -> { first = null; second = null; third = null; fourth = X2_2.J }
            18 -> { first = null; second = null; third = null; fourth = X2_2.M }
            // Kind 20 starts with four empty hash maps, the same shape the U5 copy constructor
            // produces.
            20 -> { first = HashMap<Any?, Any?>(); second = HashMap<Any?, Any?>(); third = HashMap<Any?, Any?>(); fourth = HashMap<Any?, Any?>() }
            21 -> { first = null; second = null; third = null; fourth = X2_2.y0 }
            else -> { first = SmallMap(0); second = SparseArray<Any?>(); third = LongMap(); fourth = SmallMap(0) }
        }
    }

    /**
     * Stores the four values in slot order. The kind-12 reCAPTCHA retry built in then() uses this
     * form, so its first slot is the tenant, second the helper, third the action and fourth the
     * token continuation.
     */
    constructor(o0: Any?, o1: Any?, o2: Any?, o3: Any?, kind: Int) {
        this.kind = kind
        first = o0
        second = o1
        third = o2
        fourth = o3
    }

    /**
     * Takes the same four values but rotates them: o0 goes to fourth and o1 to o3 go to first to
     * third. Passing arguments meant for the other five-argument form would leave every slot one
     * position off.
     */
    constructor(o0: Any?, o1: Any?, o2: Any?, o3: Any?, kind: Int, flag: Boolean) {
        this.kind = kind
        fourth = o0
        first = o1
        second = o2
        third = o3
    }

    /**
     * Preference-store role (kind 13). The application context is kept instead of the given one,
     * so an Activity is not held. The prefs file name is a fixed prefix plus name, and mode 0 is
     * private. Each distinct name gets its own file.
     */
    constructor(context: Context, name: String) {
        kind = 13
        // Both checks run before any slot is written, so a null context or an empty name fails
        // before a preferences file is opened.
        Args.checkNotNull(context)
        Args.checkNotEmpty(name)
        second = name
        val applicationContext = context.applicationContext
        first = applicationContext
        third = applicationContext.getSharedPreferences("com.google.firebase.auth.api.Store." + name, 0)
        fourth = TaggedLogger("StorageHelpers", arrayOf<String>())
    }

    /**
     * Kind 14 keeps what h() needs to send a credential request once a token arrives. The api is
     * null-checked and stored last, in fourth.
     */
    constructor(api: d0_2, credential: Credential, tenant: String?, callback: G0_2) {
        kind = 14
        first = credential
        second = tenant
        third = callback
        Objects.requireNonNull(api)
        fourth = api
    }

    /**
     * Kind 15 has the same layout as kind 14, except first holds the MFA enrollment id used by the
     * withdraw request in h().
     */
    constructor(api: d0_2, mfaId: String?, tenant: String?, callback: G0_2) {
        kind = 15
        first = mfaId
        second = tenant
        third = callback
        Objects.requireNonNull(api)
        fourth = api
    }

    /**
     * The maps are copied, so later changes to the source U5 do not show through this instance,
     * and the reverse holds too.
     */
    constructor(source: U5) {
        kind = 20
        first = HashMap(source.a)
        second = HashMap(source.b)
        third = HashMap(source.c)
        fourth = HashMap(source.d)
    }

    /**
     * DataStore message-actor role (kind 10). The Channel is created with Int.MAX_VALUE capacity
     * and the queue with 16 initial slots. If the scope's context carries a Job, the handler runs
     * onCompletion when that job finishes. Without a Job, nothing is registered.
     */
    constructor(scope: TaskScope, onCompletion: OnCompletion, consumer: MessageConsumer) {
        kind = 10
        first = scope
        second = consumer
        third = channels.Channel(Int.MAX_VALUE)
        fourth = MessageQueue(16)
        val job = scope.context().get(JobKeys.KEY) as Job?
        if (job != null) {
            job.invokeOnCompletion(CompletionHandler(onCompletion, this))
        }
    }

    /**
     * Uses StandardCodec and no task queue. The delegated five-argument form puts messenger in
     * first, name in second, codec in third and null in fourth, which is the layout sendPayload
     * and requestUpdate read.
     */
    constructor(messenger: BinaryMessenger, name: String?) : this(messenger, name, StandardCodec.INSTANCE, null, 3)

    constructor(
        cameraRepository: CameraRepository,
        cameraCoordinator: CameraCoordinator,
        useCaseConfigFactory: UseCaseConfigFactory,
        streamSpecsCalculator: BoundCallback
    ) {
        // Kind 5 only keeps the camera repository, coordinator, config factory and stream-spec
        // callback. No work happens at construction.
        kind = 5
        first = cameraRepository
        second = cameraCoordinator
        third = useCaseConfigFactory
        fourth = streamSpecsCalculator
    }

    /**
     * Emoji metadata index (kind 22). Each codepoint is written into a char array at two slots per
     * emoji, and each item is inserted into a MetadataNode tree rooted in third. Everything is
     * read from the flatbuffer table in metadataList.
     */
    constructor(typeface: Typeface, metadataList: MetadataList) {
        kind = 22
        fourth = typeface
        first = metadataList
        third = MetadataNode(1024)
        // offset() returns 0 when the table field is absent, which is treated as an empty list.
        // Otherwise the int at start is a relative offset to the vector, and the int at the vector
        // is its element count.
        val listOffset = metadataList.offset(6)
        val charCount: Int
        if (listOffset != 0) {
            val start = listOffset + metadataList.position
            val vector = (metadataList.buffer as ByteBuffer).getInt(start) + start
            charCount = (metadataList.buffer as ByteBuffer).getInt(vector)
        } else {
            charCount = 0
        }
        // Two chars per entry fit any codepoint, since Character.toChars writes one char, or a
        // surrogate pair for supplementary codepoints. For example, 3 entries need an array of 6.
        second = CharArray(charCount * 2)
        // The same field is read again to get the loop count, so the array size and the iteration
        // count always agree.
        val countOffset = metadataList.offset(6)
        val count: Int
        if (countOffset != 0) {
            val start = countOffset + metadataList.position
            val vector = (metadataList.buffer as ByteBuffer).getInt(start) + start
            count = (metadataList.buffer as ByteBuffer).getInt(vector)
        } else {
            count = 0
        }
        for (index in 0 until count) {
            val metadata = EmojiMetadata(this, index)
            val codepointItem = metadata.metadataItem()
            val codepointOffset = codepointItem.offset(4)
            // An absent codepoint field writes codepoint 0. Entry i always writes at index i*2, so
            // a one-char codepoint leaves the following slot untouched.
            Character.toChars(
                if (codepointOffset != 0) (codepointItem.buffer as ByteBuffer).getInt(codepointOffset + codepointItem.position) else 0,
                second as CharArray,
                index * 2
            )
            val lengthItem = metadata.metadataItem()
            val lengthOffset = lengthItem.offset(16)
            val codepointsLength: Int
            if (lengthOffset != 0) {
                val start = lengthOffset + lengthItem.position
                val vector = (lengthItem.buffer as ByteBuffer).getInt(start) + start
                codepointsLength = (lengthItem.buffer as ByteBuffer).getInt(vector)
            } else {
                codepointsLength = 0
            }
            // An entry whose codepoint list is absent or empty reads as length 0 and fails here.
            // This stops construction before anything is inserted for it.
            Preconditions.checkCondition("invalid metadata codepoint length", codepointsLength > 0)
            val root = third as MetadataNode
            val endItem = metadata.metadataItem()
            val endOffset = endItem.offset(16)
            val length: Int
            if (endOffset != 0) {
                val start = endOffset + endItem.position
                val vector = (endItem.buffer as ByteBuffer).getInt(start) + start
                length = (endItem.buffer as ByteBuffer).getInt(vector)
            } else {
                length = 0
            }
            // Inserts the entry into the tree covering codepoint positions 0 to length-1. For
            // example, a two-codepoint sequence is put with end index 1.
            root.put(metadata, 0, length - 1)
        }
    }

    constructor(quirks: CameraQuirks, devices: CameraDevices, zoom: ZoomCalculator) {
        kind = 28
        first = quirks
        second = devices
        third = zoom
        // The quirk check is wrapped lazily, so QuirkEvaluator runs only when isNotSet or
        // shouldUseTorchAsFlash first reads the value.
        fourth = Lazies.of(QuirkEvaluator(this, 12))
    }

    constructor(camera: CameraInternal?, processor: SurfaceProcessor?, name: String?) {
        // Surface-processor node (kind 8). The camera goes in second and the processor in first.
        // Fourth is used only as a log prefix in transform.
        kind = 8
        second = camera
        first = processor
        fourth = name
    }

    constructor(cameraManager: CameraManagerProvider, threads: Threads, cameraPipeJob: Job) {
        kind = 0
        first = cameraManager
        second = threads
        third = cameraPipeJob
        // The availability flow is built once here, from AvailabilityBlock, with an empty context
        // and the SUSPEND overflow policy.
        val block = AvailabilityBlock(this, null)
        val overflow = OverflowPolicy.SUSPEND
        val context = EmptyContext.INSTANCE
        fourth = CallbackFlow(block, context, -2, overflow)
    }

    constructor(context: Context?, callback: ActionMode.Callback?) {
        // Action-mode adapter (kind 25). Third caches ActionModeWrapper objects and fourth maps
        // framework menus to MenuWrapper objects, so repeated callbacks reuse the same wrappers.
        kind = 25
        second = context
        first = callback
        third = ArrayList<Any?>()
        fourth = SimpleMap(0)
    }

    constructor(store: DataStoreImpl?, list: List<*>) {
        // Kind 9 runs DataStore init tasks once. The mutex and CompletionSignal guard
        // collectUntilCompleted. The list is copied, so later changes to the caller's list do not
        // change which tasks run.
        kind = 9
        fourth = store
        first = SimpleMutex()
        second = CompletionSignal()
        third = Lists.copyOf(list)
    }

    constructor(text: String?, arguments: Array<String>?, url: String?, sink: ResultSink?) {
        // Accessibility text role (kind 1). The fields are read by buildLinkedSpannable: first is
        // the text, second the span attributes, third the language tag and fourth the URL.
        kind = 1
        first = text
        second = arguments
        fourth = url
        third = sink
    }

    /**
     * Builds one output SurfaceEdge per output config from the input edge, asks the processor to
     * provide the input surface, then links each output and wires invalidation both ways. The
     * result replaces any earlier map in third, and the same map is returned.
     */
    fun transform(input: TransformInput): OutputMap {
        val processor = first as SurfaceProcessor
        // Must run on the main thread. The checks in linkOutputEdge and the main-thread executors
        // used there assume the same thread.
        androidx.camera.core.impl.utils.Threads.checkMainThread()
        val prefix = Text.join("[", fourth as String?, "] ")
        val processorText = processor.toString()
        val inputEdge = input.inputEdge
        val outputConfigs = input.outputConfigs as List<OutputConfig>
        Logger.debug(
            "SurfaceProcessorNode",
            prefix + "SurfaceProcessorNode Transform (Processor=" + processorText + "\n   inputEdge = " + inputEdge
        )
        for (config in outputConfigs) {
            Logger.debug("SurfaceProcessorNode", "   outputConfig = " + config)
        }
        third = OutputMap(0)
        for (config in outputConfigs) {
            val outputs = third as OutputMap
            val cropRect = config.cropRect
            val rotation = config.rotationDegrees
            val mirroring = config.mirroring
            // Starts from the input's sensor-to-buffer matrix, then maps the crop rect onto the
            // full output size with the config's rotation and mirroring. The output matrix
            // therefore goes from sensor to output buffer.
            val matrix = Matrix(inputEdge.sensorToBufferTransform)
            val cropRectF = RectF(cropRect)
            val size = config.size
            matrix.postConcat(TransformUtils.getRectToRect(cropRectF, TransformUtils.sizeToRectF(size), rotation, mirroring))
            // The crop, once rotated, must match the output size. For example, a 1920x1080 crop
            // with rotation 90 becomes 1080x1920, so size must be 1080x1920 or this throws.
            Preconditions.checkArgument(
                TransformUtils.sizesMatch(TransformUtils.rotateSize(rotation, TransformUtils.rectToSize(cropRect)), size)
            )
            val rect = Rect(0, 0, size.width, size.height)
            val specBuilder: StreamSpecBuilder = inputEdge.streamSpec.toBuilder()
            specBuilder.resolution = size
            val spec: StreamSpec = specBuilder.build()
            // The output rotation is the input rotation minus the rotation already applied, for
            // example 270 - 90 = 180. Mirroring is set when exactly one of input and config
            // mirrors, so two mirrors cancel out.
            outputs.put(
                config,
                SurfaceEdge(
                    config.targets, config.format, spec, matrix, false, rect,
                    inputEdge.rotationDegrees - rotation, -1, inputEdge.mirroring != mirroring
                )
            )
        }
        val request: SurfaceRequest = inputEdge.createSurfaceRequest(second as CameraInternal?, true)
        // When the processor is already released, the request is declined at once instead of being
        // queued on a processor that will not run it.
        if (processor.released.get()) {
            request.willNotProvideSurface()
        } else {
            processor.execute(IndexedRunnable(3, processor, request), SurfaceRequestCallback(request, 1))
        }
        // Each output is linked to a consumer, and an invalidation of any single output calls back
        // through EdgeCallback with the input edge and that entry.
        for (entry in (third as OutputMap).entries) {
            linkOutputEdge(inputEdge, entry)
            (entry.value as SurfaceEdge).addOnInvalidatedListener(EdgeCallback(this, inputEdge, entry, 8))
        }
        val outputs = third as OutputMap
        val invalidation = MapRunnable(outputs, 2)
        // Invalidating the input edge runs MapRunnable over the whole output map, so all outputs
        // react together.
        inputEdge.onInvalidatedListeners.add(invalidation)
        return third as OutputMap
    }

    fun useDefaultIvSize() {
        second = 12
    }

    /**
     * Only 12 or 16 bytes are accepted. Any other size throws before second changes, so an earlier
     * valid value stays in place.
     */
    fun setValidatedIvSize(ivSize: Int) {
        if (ivSize != 12 && ivSize != 16) {
            throw GeneralSecurityException(
                "Invalid IV size in bytes %d; acceptable values have 12 or 16 bytes".format(ivSize)
            )
        }
        second = ivSize
    }

    /**
     * For kinds 17 and 18 the key must be 16, 24 or 32 bytes, otherwise
     * InvalidAlgorithmParameterException is thrown and first is left unchanged. Other kinds store
     * the value without a check, and buildHmacParameters later enforces its own lower bound.
     */
    fun setValidatedKeySize(key: Int) {
        when (kind) {
            17 -> {
                if (key !in arrayOf(16, 24, 32)) {
                    throw InvalidAlgorithmParameterException(
                        "Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported".format(key)
                    )
                }
                first = key
            }
            18 -> {
                if (key !in arrayOf(16, 24, 32)) {
                    throw InvalidAlgorithmParameterException(
                        "Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported".format(key)
                    )
                }
                first = key
            }
            else -> {
                first = key
            }
        }
    }

    fun useDefaultTagSize() {
        when (kind) {
            17 -> third = 16
            else -> third = 16
        }
    }

    /**
     * Stores the IV size without the 12-or-16 check that setValidatedIvSize applies.
     */
    fun setIvSize(n: Int) {
        second = n
    }

    /**
     * Checks that the key material matches the parameters in first and builds the result with an
     * output prefix chosen by variant. The parameters come from first, the two keys from second
     * and third, and the optional ID from fourth.
     */
    fun buildAesCtrHmacParameters(): u3_2 {
        val parameters = first as x3? ?: throw GeneralSecurityException("Cannot build without parameters")
        val aesKey = second as d0_2?
        if (aesKey != null) {
            val hmacKey = third as d0_2?
            if (hmacKey != null) {
                // The parameters' a must equal the AES key's byte length and b the HMAC key's byte
                // length. For example, a=16 with a 32-byte AES key throws "AES key size mismatch".
                if (parameters.a != (aesKey.b as i0_2).a.size) {
                    throw GeneralSecurityException("AES key size mismatch")
                }
                if (parameters.b != (hmacKey.b as i0_2).a.size) {
                    throw GeneralSecurityException("HMAC key size mismatch")
                }
                // The ID in fourth must be present exactly when parameters.a() reports an ID
                // requirement. Either mismatch throws before a prefix is computed.
                if (parameters.a() && fourth as Int? == null) {
                    throw GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement")
                }
                if (!(first as x3).a() && fourth as Int? != null) {
                    throw GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement")
                }
                val variant = (first as x3).e
                val outputPrefix: i0_2
                // Three variant constants are handled. The G variant uses the fixed B5_2.a prefix,
                // while F and E derive the prefix from the ID in fourth. Any other variant throws
                // IllegalStateException.
                if (variant == X2_2.G) {
                    outputPrefix = B5_2.a
                } else if (variant == X2_2.F) {
                    outputPrefix = B5_2.a(fourth as Int?)
                } else {
                    if (variant != X2_2.E) {
                        throw IllegalStateException(
                            "Unknown AesCtrHmacAeadParameters.Variant: " + (first as x3).e
                        )
                    }
                    outputPrefix = B5_2.b(fourth as Int?)
                }
                return u3_2(first as x3, second as d0_2, third as d0_2, outputPrefix, fourth as Int?)
            }
        }
        // Reached when either key slot is null. Missing parameters are reported earlier with their
        // own message.
        throw GeneralSecurityException("Cannot build without key material")
    }

    /**
     * Key size (first), IV size (second) and tag size (third) must each be set, or a
     * GeneralSecurityException names the missing one. The variant in fourth may be null.
     */
    fun buildAesEaxParameters(): A3_2 {
        val keySize = first as Int? ?: throw GeneralSecurityException("Key size is not set")
        if (second as Int? == null) {
            throw GeneralSecurityException("IV size is not set")
        }
        if (third as Int? == null) {
            throw GeneralSecurityException("Tag size is not set")
        }
        val ivSize = second as Int
        val variant = fourth as X2_2?
        return A3_2(keySize, ivSize, variant)
    }

    /**
     * Requires the same three sizes as the EAX builder, but only the key size and variant are
     * passed on.
     */
    fun buildAesCtrParameters(): D3 {
        val keySize = first as Int? ?: throw GeneralSecurityException("Key size is not set")
        if (second as Int? == null) {
            throw GeneralSecurityException("IV size is not set")
        }
        if (third as Int? == null) {
            throw GeneralSecurityException("Tag size is not set")
        }
        val variant = fourth as X2_2?
        return D3(keySize, variant)
    }

    /**
     * KEM, KDF, AEAD and variant must all be set, checked in that order, so the first missing one
     * is the one reported.
     */
    fun buildHpkeParameters(): D4_2 {
        val kem = first as C4_2? ?: throw GeneralSecurityException("HPKE KEM parameter is not set")
        if (second as B4? == null) {
            throw GeneralSecurityException("HPKE KDF parameter is not set")
        }
        if (third as A4_2? == null) {
            throw GeneralSecurityException("HPKE AEAD parameter is not set")
        }
        if (fourth as X2_2? == null) {
            throw GeneralSecurityException("HPKE variant is not set")
        }
        // With KEM constant C4_2.h, the KDF must be B4.d. Any other KDF throws even when all four
        // values are set.
        if (kem == C4_2.h && (second as B4) != B4.d) {
            throw GeneralSecurityException("Only SHA256 KDF is supported with X-Wing KEM")
        }
        return D4_2(first as C4_2, second as B4, third as A4_2, fourth as X2_2)
    }

    /**
     * Checks run in order: all values set, then key of at least 16 bytes, then tag of at least 10
     * bytes, then a tag no longer than the hash allows. The first failing check throws.
     */
    fun buildHmacParameters(): d6 {
        val keySize = first as Int? ?: throw GeneralSecurityException("key size is not set")
        if (second as Int? == null) {
            throw GeneralSecurityException("tag size is not set")
        }
        if (third as c6? == null) {
            throw GeneralSecurityException("hash type is not set")
        }
        if (keySize < 16) {
            throw InvalidAlgorithmParameterException(
                "Invalid key size in bytes %d; must be at least 16 bytes".format(first as Int)
            )
        }
        val tagSize = second as Int
        val hashType = third as c6
        if (tagSize < 10) {
            throw GeneralSecurityException("Invalid tag size in bytes %d; must be at least 10 bytes".format(tagSize))
        }
        // Upper tag bounds per hash are 20, 28, 32, 48 and 64 bytes. For example, tag 33 with c6.d
        // fails, while 32 passes. A hash outside these five throws "unknown hash type".
        if (hashType === c6.b) {
            if (tagSize > 20) {
                throw GeneralSecurityException("Invalid tag size in bytes %d; can be at most 20 bytes for SHA1".format(tagSize))
            }
        } else if (hashType === c6.c) {
            if (tagSize > 28) {
                throw GeneralSecurityException("Invalid tag size in bytes %d; can be at most 28 bytes for SHA224".format(tagSize))
            }
        } else if (hashType === c6.d) {
            if (tagSize > 32) {
                throw GeneralSecurityException("Invalid tag size in bytes %d; can be at most 32 bytes for SHA256".format(tagSize))
            }
        } else if (hashType === c6.e) {
            if (tagSize > 48) {
                throw GeneralSecurityException("Invalid tag size in bytes %d; can be at most 48 bytes for SHA384".format(tagSize))
            }
        } else {
            if (hashType !== c6.f) {
                throw GeneralSecurityException("unknown hash type; must be SHA256, SHA384 or SHA512")
            }
            if (tagSize > 64) {
                throw GeneralSecurityException("Invalid tag size in bytes %d; can be at most 64 bytes for SHA512".format(tagSize))
            }
        }
        return d6(first as Int, second as Int, fourth as X2_2?, third as c6)
    }

    /**
     * Rebuilds a stored user from persisted JSON. Any JSONException, index error,
     * IllegalArgumentException or j0 raised anywhere is logged with Log.wtf and turns into null,
     * so one bad nested entry discards the whole record.
     */
    fun parseUserRecord(json: JSONObject): StoredUser? {
        // A missing field or a JSON null reads as null (optString would turn a JSON null into "null").
        fun stringOrNull(key: String) = json.opt(key)?.takeIf { it != JSONObject.NULL }?.toString()
        try {
            val cachedTokenState = stringOrNull("cachedTokenState")
            val applicationName = stringOrNull("applicationName")
            val anonymous = json.getBoolean("anonymous")
            // A record written without a version field is treated as version "2".
            var version = "2"
            val storedVersion = stringOrNull("version")
            if (storedVersion != null) {
                version = storedVersion
            }
            val userInfos = json.getJSONArray("userInfos")
            val size = userInfos.length()
            // A user with no provider entries is returned as null, not as an empty user.
            if (size == 0) {
                return null
            }
            val users = ArrayList<UserInfo>(size)
            for (index in 0 until size) {
                // Each provider entry is itself a JSON string inside the array, so it is parsed a
                // second time. Missing string fields become "".
                val userInfoJson = userInfos.getString(index)
                val userInfo: UserInfo
                try {
                    val entry = JSONObject(userInfoJson)
                    val userId = entry.optString("userId", "")
                    val providerId = entry.optString("providerId", "")
                    val email = entry.optString("email", "")
                    val phoneNumber = entry.optString("phoneNumber", "")
                    val displayName = entry.optString("displayName", "")
                    val photoUrl = entry.optString("photoUrl", "")
                    var emailVerified = false
                    // A missing or non-boolean isEmailVerified leaves the flag false instead of
                    // failing the entry.
                    try {
                        emailVerified = entry.getBoolean("isEmailVerified")
                    } catch (ignored: Exception) {
                    }
                    val rawUserInfo = entry.optString("rawUserInfo", "")
                    userInfo = UserInfo(userId, providerId, email, phoneNumber, displayName, photoUrl, emailVerified, rawUserInfo)
                } catch (e: JSONException) {
                    Log.d("DefaultAuthUserInfo", "Failed to unpack UserInfo from JSON")
                    throw j0(e)
                }
                users.add(userInfo)
            }
            val app = AppInstance.getInstance(applicationName)
            val user = StoredUser(app, users)
            // A null or empty token state leaves the user's cached token unset.
            if (!TextUtils.isEmpty(cachedTokenState)) {
                user.cachedTokenState = t1_2.i(cachedTokenState)
            }
            // The flag is only ever cleared here. An anonymous record keeps whatever default
            // StoredUser sets.
            if (!anonymous) {
                user.isAnonymous = false
            }
            user.version = version
            if (json.has("userMetadata")) {
                val metadataJson = json.getJSONObject("userMetadata")
                var metadata: UserMetadata? = null
                // Metadata needs both timestamps. If either is missing, the JSONException is
                // swallowed and the user keeps its default metadata.
                try {
                    val lastSignIn = metadataJson.getLong("lastSignInTimestamp")
                    val creation = metadataJson.getLong("creationTimestamp")
                    metadata = UserMetadata(lastSignIn, creation)
                } catch (ignored: JSONException) {
                }
                if (metadata != null) {
                    user.metadata = metadata
                }
            }
            if (json.has("userMultiFactorInfo")) {
                val factors = json.getJSONArray("userMultiFactorInfo")
                val infos = ArrayList<MultiFactorInfo?>()
                for (factorIndex in 0 until factors.length()) {
                    val factorText = factors.getString(factorIndex)
                    val factorJson = JSONObject(factorText)
                    val factorId = factorJson.optString("factorIdKey", "")
                    // Factor ids other than phone and totp add a null to the list, so positions in
                    // infos match positions in the JSON array.
                    val info: MultiFactorInfo?
                    if ("phone" == factorId) {
                        // A phone or totp factor without enrollmentTimestamp throws
                        // IllegalArgumentException, which the outer catch turns into a null user.
                        if (!factorJson.has("enrollmentTimestamp")) {
                            throw IllegalArgumentException(
                                "An enrollment timestamp in seconds of UTC time since Unix epoch is required to build a PhoneMultiFactorInfo instance."
                            )
                        }
                        val uid = factorJson.optString("uid", "")
                        val displayName = factorJson.optString("displayName", "")
                        val enrolledAt = factorJson.optLong("enrollmentTimestamp")
                        val phoneNumber = factorJson.optString("phoneNumber", "")
                        info = PhoneMultiFactorInfo(uid, displayName, enrolledAt, phoneNumber)
                    } else if (Objects.equals(factorId, "totp")) {
                        if (!factorJson.has("enrollmentTimestamp")) {
                            throw IllegalArgumentException(
                                "An enrollment timestamp in seconds of UTC time since Unix epoch is required to build a TotpMultiFactorInfo instance."
                            )
                        }
                        val enrolledAt = factorJson.optLong("enrollmentTimestamp")
                        // totpInfo must be a JSON object, but its contents are not read. A fresh
                        // L1_2 is attached instead.
                        if (factorJson.optJSONObject("totpInfo") == null) {
                            throw IllegalArgumentException("A totpInfo is required to build a TotpMultiFactorInfo instance.")
                        }
                        val totpInfo = L1_2()
                        val uid = factorJson.optString("uid", "")
                        val displayName = factorJson.optString("displayName", "")
                        info = TotpMultiFactorInfo(uid, displayName, enrolledAt, totpInfo)
                    } else {
                        info = null
                    }
                    infos.add(info)
                }
                user.applyMultiFactorInfo(infos)
            }
            if (json.has("passkeyInfo")) {
                val passkeys = json.getJSONArray("passkeyInfo")
                val list = ArrayList<PasskeyInfo>()
                for (passkeyIndex in 0 until passkeys.length()) {
                    val passkeyText = passkeys.getString(passkeyIndex)
                    list.add(PasskeyInfo.fromJson(JSONObject(passkeyText)))
                }
                user.passkeys = list
            }
            return user
        } catch (e: JSONException) {
            // The tag comes from the TaggedLogger in fourth, so this path needs an instance built
            // with the preference-store constructor.
            Log.wtf((fourth as TaggedLogger).tag as String?, e)
            return null
        } catch (e: ArrayIndexOutOfBoundsException) {
            Log.wtf((fourth as TaggedLogger).tag as String?, e)
            return null
        } catch (e: IllegalArgumentException) {
            Log.wtf((fourth as TaggedLogger).tag as String?, e)
            return null
        } catch (e: j0) {
            Log.wtf((fourth as TaggedLogger).tag as String?, e)
            return null
        }
    }

    /**
     * Returns a stored value. A value tagged "ENCRYPTED:" is decrypted, and any other value is
     * returned as written. Null is returned when the key is absent, the keyset manager did not
     * initialise, or decryption or Base64 decoding fails.
     */
    fun readEncryptedPref(key: String?): String? {
        val string = (third as SharedPreferences).getString(key, null) ?: return null
        if (string.startsWith("ENCRYPTED:")) {
            val helper = CryptoHelper.getInstance(first as Context, second as String)
            // The prefix is 10 characters long, so this keeps only the Base64 body. For example,
            // "ENCRYPTED:QUJD" gives "QUJD".
            val encrypted = string.substring(10)
            Args.checkNotNull(encrypted)
            val keysetManager = helper.keysetManager
            if (keysetManager != null) {
                val error: Exception = try {
                    // Access to the keyset manager is serialised on its own monitor, the same lock
                    // writeEncryptedPref takes. The return exits the method with the plaintext.
                    // Only the two caught exception types fall through to the error log.
                    synchronized(keysetManager) {
                        val aead = keysetManager.w().y(o3_2.a, S2::class.java) as S2
                        // The Base64 flags here match those used when encoding in
                        // writeEncryptedPref, so values written there decode here.
                        return String(aead.a(Base64.decode(encrypted, 2), null), StandardCharsets.UTF_8)
                    }
                } catch (e: GeneralSecurityException) {
                    e
                } catch (e: IllegalArgumentException) {
                    e
                }
                Log.e(
                    "FirebearStorageCryptoHelper",
                    "Exception encountered while decrypting bytes:\n" + error.message
                )
                return null
            }
            Log.e("FirebearStorageCryptoHelper", "KeysetManager failed to initialize - unable to decrypt data")
            return null
        }
        return string
    }

    /**
     * Encrypts the value and stores it under key with the "ENCRYPTED:" prefix. When the keyset
     * manager is missing or encryption throws, only an error is logged, nothing is written, and
     * any earlier value for key remains.
     */
    fun writeEncryptedPref(key: String?, value: String) {
        val helper = CryptoHelper.getInstance(first as Context, second as String)
        Args.checkNotNull(value)
        val keysetManager = helper.keysetManager
        var encoded: String? = null
        if (keysetManager != null) {
            try {
                synchronized(keysetManager) {
                    encoded = Base64.encodeToString(
                        (keysetManager.w().y(o3_2.a, S2::class.java) as S2)
                            .b(value.toByteArray(StandardCharsets.UTF_8), null),
                        2
                    )
                }
            } catch (e: GeneralSecurityException) {
                Log.e(
                    "FirebearStorageCryptoHelper",
                    "Exception encountered while encrypting bytes:\n" + e.message
                )
            }
        } else {
            Log.e("FirebearStorageCryptoHelper", "KeysetManager failed to initialize - unable to encrypt data")
        }
        val result = encoded
        if (result != null) {
            val prefs = third as SharedPreferences
            val stored = "ENCRYPTED:" + result
            // apply() writes asynchronously. A readEncryptedPref call made right after sees the
            // new value through the same SharedPreferences instance.
            prefs.edit().putString(key, stored).apply()
        }
    }

    /**
     * Reading the lazy value runs the quirk evaluation on first use. The result is true when that
     * quirk is absent.
     */
    override fun isNotSet(): Boolean = !((fourth as LazyValue).value as Boolean)

    /**
     * Turns accessibility text into a SpannableString, or returns null when the text is null.
     * Per-attribute spans are added first, then a URL span and a locale span over the whole text
     * when those strings are non-empty.
     */
    fun buildLinkedSpannable(): SpannableString? {
        if (first as String? == null) {
            return null
        }
        val spannableString = SpannableString(first as String)
        val attributes = second as List<*>?
        if (attributes != null) {
            for (attribute in attributes as List<io.flutter.view.AccessibilityBridge.StringAttribute>) {
                // An attribute type at ordinal 0 gets a verbatim TtsSpan, and ordinal 1 gets a
                // LocaleSpan over its range. Any other type is skipped.
                val attributeType = TypeOrdinals.indexOf(attribute.type)
                if (attributeType != 0) {
                    if (attributeType != 1) {
                        continue
                    }
                    val locale = Locale.forLanguageTag((attribute as io.flutter.view.AccessibilityBridge.LocaleStringAttribute).locale)
                    spannableString.setSpan(LocaleSpan(locale), attribute.start, attribute.end, 0)
                    continue
                }
                spannableString.setSpan(
                    TtsSpan.Builder<TtsSpan.Builder<*>>("android.type.verbatim").build(),
                    attribute.start,
                    attribute.end,
                    0
                )
            }
        }
        val url = fourth as String?
        if (url != null && url.isNotEmpty()) {
            spannableString.setSpan(URLSpan(fourth as String), 0, (first as String).length, 0)
        }
        val language = third as String?
        if (language != null && language.isNotEmpty()) {
            val locale = Locale.forLanguageTag(third as String)
            spannableString.setSpan(LocaleSpan(locale), 0, (first as String).length, 0)
        }
        return spannableString
    }

    /**
     * Update events are dropped once the recorder has an audio encoder error. Until then each one
     * is handed to the consumer in second.
     */
    override fun onFrameMetadata(update: OutputConfigUpdate) {
        if ((fourth as Recorder).audioEncoderError == null) {
            (second as ValueConsumer).accept(update)
        }
    }

    /**
     * Adapts support-library callbacks to the framework ActionMode.Callback in first. The wrapper
     * for the mode and for the menu are looked up in caches, so the framework callback sees the
     * same objects on later calls for the same mode or menu.
     */
    override fun onCreateActionMode(mode: SupportActionMode, menu: Menu): Boolean {
        val callback = first as ActionMode.Callback
        val wrapper = getActionModeWrapper(mode)
        val menus = fourth as SimpleMap
        // The menu wrapper is built once per Menu instance and kept in fourth. The cast to
        // MenuBuilder means the support menu must be that type.
        var wrappedMenu = menus.get(menu) as Menu?
        if (wrappedMenu == null) {
            wrappedMenu = MenuWrapper(second as Context, menu as MenuBuilder)
            menus.put(menu, wrappedMenu)
        }
        return callback.onCreateActionMode(wrapper, wrappedMenu)
    }

    /**
     * Links one output edge to a SurfaceOutput once its surface future completes, delivering the
     * result on the main thread to BoundCallback. The transformation info carries the input
     * resolution, plus the config's crop, rotation and mirroring.
     */
    fun linkOutputEdge(inputEdge: SurfaceEdge, entry: Map.Entry<*, *>) {
        val value = entry.value as SurfaceEdge
        Logger.debug("SurfaceProcessorNode", "     -> outputEdge = $value")
        val resolution = inputEdge.streamSpec.resolution
        val cropRect = (entry.key as OutputConfig).cropRect
        // The camera goes into the transformation info only when the input edge carries a camera
        // transform. Otherwise null is passed.
        val camera = if (inputEdge.hasCameraTransform) second as CameraInternal? else null
        val rotation = (entry.key as OutputConfig).rotationDegrees
        val mirroring = (entry.key as OutputConfig).mirroring
        val info = TransformationInfo(resolution, cropRect, camera, rotation, mirroring)
        val format = (entry.key as OutputConfig).format
        androidx.camera.core.impl.utils.Threads.checkMainThread()
        // The edge must still be open and not yet linked. A second link for the same edge fails
        // the checkState, and the flag is set before the async chain starts.
        value.checkNotClosed()
        Preconditions.checkState("Consumer can only be linked once.", !value.consumerLinked)
        value.consumerLinked = true
        val settableSurface = value.settableSurface
        Futures.addCallback(
            Futures.transformAsync(
                settableSurface.surfaceFuture(),
                SurfaceOutputFactory(value, settableSurface, format, info, null),
                CameraExecutors.mainThread()
            ),
            BoundCallback(this, value, 10, false),
            CameraExecutors.mainThread()
        )
    }

    /**
     * Writes audio to the muxer when it exists. Otherwise the data is buffered until the muxer can
     * start, or dropped while recording is stopping. In every path the incoming data is closed
     * before returning or throwing.
     */
    override fun onAudioData(data: EncodedData) {
        val session = third as RecordingSession
        val recorder = fourth as Recorder
        // An audio state of 3 is the state the message treats as audio disabled. The data is
        // closed first so its buffer is released before the AssertionError propagates.
        if (recorder.audioState == 3) {
            data.close()
            throw AssertionError("Audio is not enabled but audio encoded data is being produced.")
        }
        if (recorder.mediaMuxer == null) {
            if (!recorder.recordingStopping) {
                // A copy is queued because the original is closed below. The muxer starts as soon
                // as a first video frame is also waiting, otherwise audio keeps accumulating.
                recorder.pendingAudioData.enqueue(EncodedDataCopy(data))
                if (recorder.pendingFirstVideoData != null) {
                    Logger.debug("Recorder", "Received audio data. Starting muxer...")
                    recorder.setupAndStartMediaMuxer(session)
                } else {
                    Logger.debug(
                        "Recorder",
                        "Cached audio data while we wait for video keyframe before starting muxer."
                    )
                }
            } else {
                Logger.debug("Recorder", "Drop audio data since recording is stopping.")
            }
            data.close()
            return
        }
        try {
            recorder.writeAudioData(data, session)
        } catch (e: Throwable) {
            try {
                data.close()
            } catch (suppressed: Throwable) {
                e.addSuppressed(suppressed)
            }
            throw e
        }
        data.close()
    }

    /**
     * Records a SQLite failure: second always holds the code "sqlite_error", third the message,
     * and fourth the error details.
     */
    override fun setSqliteError(error: Any?, message: String?) {
        second = "sqlite_error"
        third = message
        fourth = error
    }

    /**
     * Called with the token response. Kind 14 wraps the stored credential and tenant into an i1_2
     * request and hands it to the api with the callback. Other kinds send an MFA withdraw request
     * for the stored enrollment id directly through the client endpoints.
     */
    override fun h(response: Q0_2) {
        when (kind) {
            14 -> {
                val token = (response as t1_2).b
                val tenant = second as String?
                val credential = first as Credential?
                val request = i1_2(credential, token, tenant)
                val callback = third as G0_2
                (fourth as d0_2).u(request, callback)
            }
            else -> {
                val token = (response as t1_2).b
                val mfaId = first as String?
                val tenant = second as String?
                val request = g1_2(token, mfaId, tenant, 2)
                val callback = third as G0_2
                val client = (fourth as d0_2).b as R0_2
                // Results of the withdraw call reach the callback in third through BoundCallback,
                // and the endpoint URL is built from the client's stored value f.
                val listener = BoundCallback(this, callback, 22, false)
                val endpoints: ApiEndpoints = client.b
                O0_2.E(
                    endpoints.buildUrl("/accounts/mfaEnrollment:withdraw", client.f),
                    request,
                    listener,
                    R1_2(),
                    endpoints.requestHelper as RecaptchaHelper
                )
            }
        }
    }

    /**
     * Wraps both the mode and the clicked item before calling the framework callback, so the
     * callback only sees framework types.
     */
    override fun onActionItemClicked2(mode: SupportActionMode, item: MenuItem): Boolean {
        return (first as ActionMode.Callback).onActionItemClicked(
            getActionModeWrapper(mode),
            MenuItemWrapper(second as Context, item as SupportMenuItem)
        )
    }

    /**
     * Decides whether torch should stand in for flash. It returns false only when the quirk is
     * present, the device is on API 29 or higher, and the active physical camera is shown not to
     * be ultra wide. Every unknown case returns true.
     */
    override suspend fun shouldUseTorchAsFlash(metadataSource: FrameMetadataSource): Boolean {
        val quirk = fourth as LazyValue
        Log.d(
            "CXCP",
            "shouldUseTorchAsFlash: hasUwCameraUnderexposedFlashCaptureQuirk = " + (quirk.value as Boolean)
        )
        if (!(quirk.value as Boolean)) {
            return true
        }
        if (Build.VERSION.SDK_INT < 29) {
            Log.w(
                "CXCP",
                "shouldUseTorchAsFlash: API level is too low to know if it's ultra wide camera, defaulting to workaround for safety."
            )
            return true
        }
        // The active physical camera id comes from the frame's capture result. Without metadata or
        // that id, the camera type stays unknown and the default of true applies.
        val metadata = metadataSource.invoke() as FrameMetadata?
        if (metadata == null) {
            Log.w("CXCP", "shouldUseTorchAsFlash: frameMetadata is null, defaulting to workaround for safety.")
            return true
        }
        val key = CaptureResult.LOGICAL_MULTI_CAMERA_ACTIVE_PHYSICAL_ID
        val cameraId = metadata.get(key) as String?
        var isUltraWide: Boolean? = null
        if (cameraId == null) {
            Log.w(
                "CXCP",
                "isUltraWideCamera: could not get active physical camera ID to identify if it's ultra wide camera."
            )
        } else {
            val devices = second as CameraDevices
            CameraIds.validate(cameraId)
            val cameraMetadata = CameraDevices.metadataFor(devices, cameraId)
            val zoom = third as ZoomCalculator
            // The ratio is the default view angle divided by this camera's view angle. For
            // example, 80 over 120 gives about 0.67, which counts as ultra wide. 80 over 80 gives
            // 1.0, which does not, and the method then returns false.
            val ratio: Float? = try {
                val defaultAngle = zoom.defaultViewAngle(cameraMetadata)
                val angle: Int = try {
                    ZoomCalculator.viewAngle(ZoomCalculator.focalLength(cameraMetadata), ZoomCalculator.sensorSize(cameraMetadata))
                } catch (e: Exception) {
                    // A failure in the angle computation is wrapped and then caught by the outer
                    // handler, so any failure leaves ratio null instead of propagating.
                    throw IllegalStateException("Failed to get a valid view angle", e)
                }
                defaultAngle / angle
            } catch (e: Exception) {
                Log.e("CXCP", "Failed to get the intrinsic zoom ratio", e)
                null
            }
            if (ratio != null) {
                val floatValue = ratio
                Log.d("CXCP", "isUltraWideCamera: cameraId = " + cameraId + ", intrinsicZoomRatio = " + floatValue)
                isUltraWide = floatValue < 1.0f
            } else {
                Log.w("CXCP", "isUltraWideCamera: could not calculate intrinsic zoom ratio.")
            }
        }
        return isUltraWide ?: true
    }

    /**
     * Loads the DataStore state and publishes it to the in-memory cache. With init tasks, the read
     * runs under the coordinator lock through RunInitTasks. Without them, the state is read
     * directly.
     */
    suspend fun awaitAndDispatch() {
        val store = fourth as DataStoreImpl
        val initTasks = third as List<*>?
        val state: DataState
        if (initTasks != null && !initTasks.isEmpty()) {
            val coordinator = store.coordinator()
            val block = RunInitTasks(store, this, null)
            state = coordinator.lock(block) as DataState
        } else {
            state = DataStoreImpl.readState(store, false) as DataState
        }
        (fourth as DataStoreImpl).inMemoryCache.tryUpdate(state)
    }

    /**
     * Linear search by identity over the cached wrappers. A mode seen for the first time gets a
     * new wrapper appended, so each mode keeps one wrapper for its lifetime in the list.
     */
    fun getActionModeWrapper(mode: SupportActionMode): ActionModeWrapper {
        val wrappers = third as ArrayList<ActionModeWrapper?>
        val size = wrappers.size
        for (index in 0 until size) {
            val wrapper = wrappers[index]
            if (wrapper != null && wrapper.wrappedMode === mode) {
                return wrapper
            }
        }
        val wrapper = ActionModeWrapper(second as Context, mode)
        wrappers.add(wrapper)
        return wrapper
    }

    /**
     * mapLibraryName gives the platform file name for "flutter", for example libflutter.so on
     * Android. getDir creates the private "lib" directory if needed.
     */
    fun getNativeLibraryFile(context: Context): File {
        val name = System.mapLibraryName("flutter")
        return File(context.getDir("lib", 0), name)
    }

    /**
     * Stores the operation's success value in first. The error path uses second to fourth instead.
     */
    override fun setPrimary(result: Any?) {
        first = result
    }

    /**
     * Shares the menu cache with onCreateActionMode, so prepare sees the same MenuWrapper that
     * create handed out for that Menu.
     */
    override fun onPrepareActionMode(mode: SupportActionMode, menu: Menu): Boolean {
        val callback = first as ActionMode.Callback
        val wrapper = getActionModeWrapper(mode)
        val menus = fourth as SimpleMap
        var wrappedMenu = menus.get(menu) as Menu?
        if (wrappedMenu == null) {
            wrappedMenu = MenuWrapper(second as Context, menu as MenuBuilder)
            menus.put(menu, wrappedMenu)
        }
        return callback.onPrepareActionMode(wrapper, wrappedMenu)
    }

    /**
     * Encodes the call with the method codec in third. A reply adapter is attached only when a
     * result is given, so a null result sends without waiting for a reply.
     */
    fun sendRequest(method: String?, arguments: Any?, result: MethodResult?) {
        (first as BinaryMessenger).send(
            second as String?,
            (third as MethodCodec).encodeMethodCall(Holder(16, method, arguments)),
            if (result == null) null else ReplyAdapter(1, this, result)
        )
    }

    /**
     * The message is formatted with Locale.US so number formats do not depend on the device
     * locale. It is passed on only when a LogSink is set in fourth.
     */
    fun logFormatted(messageFormat: String, vararg formatArgs: Any?) {
        val message = String.format(Locale.US, messageFormat, *formatArgs)
        if (fourth as LogSink? != null) {
            FlutterJNI.a(message)
        }
    }

    /**
     * Maps capture error codes 1 to 4 to fixed messages, and any other code to a generic one. The
     * message is posted to the main thread through the handler's bridge, then the error is
     * reported to the callback in second.
     */
    fun onImageCaptureError(error: ImageCaptureException) {
        val handler = third as CaptureResultHandler
        val code = error.imageCaptureError
        val message = when (code) {
            1 -> "An error occurred while attempting to save the captured image to a file."
            2 -> "The camera framework failed to fulfill the image capture request."
            3 -> "Image capture failed due to the camera being closed."
            4 -> "The ImageCapture use case was bound to an invalid camera by the Flutter camera plugin. If you see this error, please file an issue if you cannot find one that already exists: https://github.com/flutter/flutter/issues/."
            else -> "An unknown error has occurred while attempting to take a picture. Check the logs for more details."
        }
        handler.registrar.bridge.runOnMainThread(PendingTask(2, handler, message))
        CaptureErrors.report(error, second as CaptureCallback?)
    }

    /**
     * Releases the processor first, then schedules the follow-up on the main thread, so that step
     * runs after release has been requested.
     */
    fun shutdownAndFinish() {
        (first as SurfaceProcessor).release()
        androidx.camera.core.impl.utils.Threads.runOnMain(BoundRunnable(this, 24))
    }

    /**
     * Runs the initial load at most once. The completion flag is checked before locking, so later
     * calls return without contention. It is checked again under the lock, because a concurrent
     * caller may have finished while this one waited.
     */
    suspend fun collectUntilCompleted() {
        if ((second as CompletionSignal).isCompleted) {
            return
        }
        val mutex = first as SimpleMutex
        mutex.lock()
        try {
            if ((second as CompletionSignal).isCompleted) {
                return
            }
            // If awaitAndDispatch throws, complete is never called, so a later call tries the load
            // again. The finally block still releases the mutex.
            awaitAndDispatch()
            (second as CompletionSignal).complete(Unit)
        } finally {
            mutex.unlock(null)
        }
    }

    /**
     * Kind 11 retries a failed call after a missing-reCAPTCHA-token error by fetching a token and
     * chaining the retry. Other kinds, including the kind-12 retry built here, refresh the config
     * and fetch again after an invalid-token error. Any other outcome passes the task through
     * unchanged.
     */
    override fun then(task: Task<Any?>): Task<Any?> = when (kind) {
        11 -> {
            val action = first as RecaptchaAction?
            val auth = second as FirebaseAuth
            val tenant = third as String?
            val tokenContinuation = fourth as RecaptchaTokenContinuation?
            val result: Task<Any?>
            if (task.isSuccessful) {
                result = Tasks.forResult(task.result)
            } else {
                val exception = task.exception
                Args.checkNotNull(exception)
                J0_2.a
                // Only an AuthError whose code ends with MISSING_RECAPTCHA_TOKEN takes the
                // fallback. Other failures are logged and returned as a failed task with the same
                // exception.
                if (exception is AuthError && exception.errorCode.endsWith("MISSING_RECAPTCHA_TOKEN")) {
                    if (Log.isLoggable("RecaptchaCallWrapper", 4)) {
                        Log.i(
                            "RecaptchaCallWrapper",
                            "Falling back to recaptcha enterprise flow for action " + action
                        )
                    }
                    // A helper is created and installed on the auth instance under its lock when
                    // none exists yet. The next line reads it back through auth.i().
                    if (auth.i() == null) {
                        val newHelper = RecaptchaHelper(auth.a, auth)
                        synchronized(auth) {
                            auth.l = newHelper
                        }
                    }
                    val helper = auth.i()
                    // A null tenant is passed as "", and the action must be non-null here. The
                    // retry worker takes the tenant, helper, action and continuation in the slot
                    // order that the kind-12 branch reads.
                    val tokenTask = helper.fetchTokenTask(tenant ?: "", false, action!!) as Task<Any?>
                    val retry = MultiStageWorker(tenant, helper, action, tokenContinuation, 12)
                    result = tokenTask.continueWithTask(tokenContinuation).continueWithTask(retry) as Task<Any?>
                } else {
                    Log.e(
                        "RecaptchaCallWrapper",
                        "Initial task failed for action " + action + "with exception - " + exception!!.message
                    )
                    result = Tasks.forException(exception)
                }
            }
            result
        }
        else -> {
            var result = task
            val tenant = first as String?
            if (!result.isSuccessful) {
                val exception = result.exception
                Args.checkNotNull(exception)
                J0_2.a
                // On an invalid token, the fetch is repeated with the refresh flag set to true.
                // The new token then goes through the same continuation, while a successful task
                // is returned as is.
                if (exception is AuthError && exception.errorCode.endsWith("INVALID_RECAPTCHA_TOKEN")) {
                    if (Log.isLoggable("RecaptchaCallWrapper", 4)) {
                        Log.i(
                            "RecaptchaCallWrapper",
                            "Invalid token - Refreshing Recaptcha Enterprise config and fetching new token for tenant " + tenant
                        )
                    }
                    result = ((second as RecaptchaHelper).fetchTokenTask(tenant ?: "", true, third as RecaptchaAction) as Task<Any?>)
                        .continueWithTask(fourth as RecaptchaTokenContinuation?) as Task<Any?>
                }
            }
            result
        }
    }

    /**
     * Encodes the message with the codec in third and sends it on the channel name in second. A
     * reply adapter is attached only when a reply callback is given.
     */
    fun sendPayload(message: Any?, reply: Reply?) {
        (first as BinaryMessenger).send(
            second as String?,
            (third as MessageCodec).encodeMessage(message),
            if (reply == null) null else ReplyAdapter(0, this, reply)
        )
    }

    override fun onRelease() {
        (first as Completer).set(null)
    }

    /**
     * Registers the handler for the channel, on the task queue in fourth when one is set. A null
     * handler passes null, which removes the current handler.
     */
    fun requestUpdate(handler: MessageHandler?) {
        val channel = second as String?
        val messenger = first as BinaryMessenger
        val taskQueue = fourth as TaskQueue?
        if (taskQueue != null) {
            messenger.setMessageHandlerOnQueue(channel, if (handler != null) Holder(this, handler, 15, false) else null, taskQueue)
            return
        }
        messenger.setMessageHandler(channel, if (handler != null) Holder(this, handler, 15, false) else null)
    }

    override fun setCameraListener(handle: ListenerHandle) {
        (fourth as Recorder).listenerHandle = handle
    }

    override fun onDestroyActionMode2(mode: SupportActionMode) {
        (first as ActionMode.Callback).onDestroyActionMode(getActionModeWrapper(mode))
    }

    /**
     * Same registration as requestUpdate, but wraps the handler with Holder mode 17 instead of 15.
     */
    fun sendDiagnostics(handler: MethodCallHandler?) {
        val channel = second as String?
        val messenger = first as BinaryMessenger
        val taskQueue = fourth as TaskQueue?
        if (taskQueue != null) {
            messenger.setMessageHandlerOnQueue(channel, if (handler != null) Holder(this, handler, 17, false) else null, taskQueue)
            return
        }
        messenger.setMessageHandler(channel, if (handler != null) Holder(this, handler, 17, false) else null)
    }

    /**
     * Parses the status text and passes the result to the callback in third.
     */
    override fun zza(message: String) {
        when (kind) {
            14 -> (third as G0_2).q(StatusParser.parse(message))
            else -> (third as G0_2).q(StatusParser.parse(message))
        }
    }
}
