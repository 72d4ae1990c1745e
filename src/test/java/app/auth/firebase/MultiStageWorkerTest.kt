/*
 * Robolectric unit tests that build MultiStageWorker, through the alias W, with many different
 * constructor argument lists and check what each one exposes. The areas covered are message and
 * method channel dispatch, key-parameter builders with size checks, an encrypted user store, auth
 * API callbacks and reCAPTCHA retries, and a camera surface node. Further tests cover camera
 * availability and torch choice, recorder audio callbacks, an emoji metadata trie, an action mode
 * wrapper, spans and logging, and data store, queue, map-copy and SQLite result holders. The tests
 * share only the application context and the small helpers below. Each app() call gets a unique
 * name, so per-app prefs files start empty.
 */
package app.auth.firebase

import actionmode.*
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureResult.LOGICAL_MULTI_CAMERA_ACTIVE_PHYSICAL_ID as PHYS
import android.graphics.*
import android.os.Looper
import android.text.style.*
import android.util.*
import android.view.*
import appcore.AppInstance
import authmodel.*
import authstore.RecaptchaTokenContinuation
import cameraid.*
import channels.*
import com.google.android.gms.internal.firebase_auth_api.*
import com.google.android.gms.tasks.Tasks
import com.google.android.recaptcha.RecaptchaAction.Companion.LOGIN
import com.google.firebase.auth.FirebaseAuth
import completion.Completer
import config.OutputConfig
import datastore.*
import devices.CameraManagerProvider
import emoji.MetadataNode
import encoder.*
import endpoints.ApiEndpoints
import flatbuf.MetadataList
import flows.CallbackFlow
import io.flutter.view.*
import jobs.*
import menu.MenuBuilder
import messaging.*
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics as chars
import org.robolectric.shadows.ShadowLog
import queues.MessageQueue
import quirks.CameraQuirks
import recording.*
import results.MethodResult
import surface.*
import taskqueue.TaskQueue
import threading.Threads
import zoom.ZoomCalculator
import java.nio.*
import java.security.GeneralSecurityException as GSE
import java.security.InvalidAlgorithmParameterException as IAPE
import kotlin.coroutines.*

private typealias W = MultiStageWorker

/**
 * Robolectric simulates the main Looper, SharedPreferences, CameraManager and Log in the JVM, so
 * these platform calls run without a device.
 */
@RunWith(RobolectricTestRunner::class)
class MultiStageWorkerTest {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * Runs every task waiting on the paused main looper; tests call it after actions that post
     * their follow-up work to the main thread.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * The nanoTime suffix keeps each app instance name distinct, so stores keyed by name never see
     * data from another test.
     */
    private fun app() = AppInstance(ctx, "m" + System.nanoTime(), AppInstance.Options("1:1:android:a", "K", "p"))
    /**
     * Runs a suspend block on the calling thread and returns its value or rethrows its failure.
     * This works only if the block finishes without really suspending; otherwise r is still null
     * and !! throws.
     */
    private fun <T> sync(b: suspend () -> T): T { var r: Result<T>? = null; b.startCoroutine(Continuation(EmptyCoroutineContext) { r = it }); return r!!.getOrThrow() }
    /**
     * Asserts that the block throws T and returns the exception message for further checks.
     */
    private inline fun <reified T : Throwable> fails(crossinline b: () -> Unit): String? = assertThrows(T::class.java) { b() }.message

    @Test fun messageAndMethodChannels() {
        val m = LocalMessenger(); var got: Any? = null; val queued = ArrayList<Runnable>()
        // This channel has no task queue, so the handler runs inline and the echo reply is set
        // before sendPayload returns.
        val ch = W(m, "b", StandardCodec.INSTANCE, null, 2); ch.requestUpdate { msg, r -> r.reply("echo:$msg") }
        ch.sendPayload(mapOf("a" to 1), Reply { got = it }); assertEquals("echo:{a=1}", got)
        val q = W(m, "q", StandardCodec.INSTANCE, TaskQueue { queued += it }, 2); q.requestUpdate { msg, r -> r.reply(listOf(msg, 2L)) }
        // With a TaskQueue the handler runs only when the queued Runnable is run, so got stays
        // null until queued.single() is executed.
        got = null; q.sendPayload("x", Reply { got = it }); assertNull(got); queued.single().run(); assertEquals(listOf("x", 2L), got)
        val mc = W(m, "mc"); val out = ArrayList<Any?>()
        // The handler sums the list for add (so [1,2] gives 3), sends an error with code, message
        // and details for bad, and answers notImplemented for anything else.
        mc.sendDiagnostics { c, r -> if (c.method == "add") r.success((c.arguments as List<*>).sumOf { it as Int }) else if (c.method == "bad") r.error("E", "msg", 5) else r.notImplemented() }
        val res = object : MethodResult {
            override fun success(result: Any?) { out += result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { out += "$errorCode/$errorMessage/$errorDetails" }
            override fun notImplemented() { out += "NI" } }
        // sendDiagnostics(null) removes the handler, so the final add call is answered with
        // notImplemented instead of 1; that is the third entry, "NI".
        mc.sendRequest("add", listOf(1, 2), res); mc.sendRequest("bad", null, res); mc.sendDiagnostics(null); mc.sendRequest("add", listOf(1), res)
        assertEquals(listOf<Any?>(3, "E/msg/5", "NI"), out)
    }

    @Test fun tinkBuilders() {
        // With these constructor arguments, a key size of 20 fails with
        // InvalidAlgorithmParameterException and an IV size of 8 with GeneralSecurityException.
        val eax = W(17); fails<IAPE> { eax.setValidatedKeySize(20) }; fails<GSE> { eax.setValidatedIvSize(8) }
        // Building before a tag size is set fails with the exact message checked here, even when
        // key and IV sizes are valid.
        eax.setValidatedKeySize(32); eax.setValidatedIvSize(16); assertEquals("Tag size is not set", fails<GSE> { eax.buildAesEaxParameters() })
        // After the default tag size is chosen, the EAX parameters report key 32, IV 16 and
        // variant NO_PREFIX.
        eax.useDefaultTagSize(); val p = eax.buildAesEaxParameters(); assertEquals("32 16 NO_PREFIX", "${p.keySizeBytes} ${p.ivSizeBytes} ${p.variant}")
        val ctr = W(18); ctr.setValidatedKeySize(24); ctr.useDefaultIvSize(); ctr.useDefaultTagSize(); assertEquals(24, ctr.buildAesCtrParameters().keySizeBytes)
        // Builds AES-CTR-HMAC parameters from a variant and an optional id, and returns the output
        // prefix as text. aes sets the length of the first key; the second key is always 32 bytes.
        fun key(v: X2_2, id: Int?, aes: Int = 16) = W(x3(16, 32, 16, 16, c6.d, v), d0_2(i0_2(ByteArray(aes))), d0_2(i0_2(ByteArray(32))), id, 16).buildAesCtrHmacParameters().outputPrefix.toString()
        // Id 0x01020304 gives prefixes 01 or 00 followed by the id bytes for variants F and E. G
        // with no id gives an empty prefix.
        assertEquals("0101020304 0001020304 ", "${key(X2_2.F, 0x01020304)} ${key(X2_2.E, 0x01020304)} ${key(X2_2.G, null)}")
        // A 24-byte AES key against the declared 16 fails with a size mismatch. F without an id
        // also fails, and so does G with an id.
        assertEquals("AES key size mismatch", fails<GSE> { key(X2_2.G, null, 24) }); fails<GSE> { key(X2_2.F, null) }; fails<GSE> { key(X2_2.G, 7) }
        fails<GSE> { W(C4_2.h, B4.e, A4_2.a, X2_2.F, 16).buildHpkeParameters() }
        // The same HPKE arguments fail with B4.e and build with B4.d; the built parameters keep
        // C4_2.h as the KEM.
        assertSame(C4_2.h, W(C4_2.h, B4.d, A4_2.a, X2_2.F, 16).buildHpkeParameters().kem)
        // Sets the key size, sets the tag size through setIvSize, and assigns the hash through
        // third before building.
        fun hmac(key: Int, tag: Int, h: c6) = W(21).apply { setValidatedKeySize(key); setIvSize(tag); third = h }.buildHmacParameters()
        // A 21-byte tag with c6.b fails with a message naming the 20-byte SHA1 limit, a 15-byte
        // key fails, and a 64-byte tag with c6.f builds.
        assertTrue(fails<GSE> { hmac(32, 21, c6.b) }!!.contains("20 bytes for SHA1")); fails<IAPE> { hmac(15, 16, c6.d) }; assertEquals(64, hmac(16, 64, c6.f).tagSizeBytes)
    }

    @Test fun userStore() {
        val name = app().name; val store = W(ctx, name)
        // userInfos, multi-factor entries and passkeys arrive as JSON strings inside arrays. The
        // phone and totp entries parse to different subclasses.
        val u = store.parseUserRecord(JSONObject("""{"applicationName":"$name","anonymous":false,"version":"3","userInfos":["{\"email\":\"a@b.c\"}"],"userMetadata":{"lastSignInTimestamp":5,"creationTimestamp":1},"userMultiFactorInfo":["{\"factorIdKey\":\"phone\",\"uid\":\"f1\",\"enrollmentTimestamp\":7,\"phoneNumber\":\"+1\"}","{\"factorIdKey\":\"totp\",\"uid\":\"f2\",\"enrollmentTimestamp\":8,\"totpInfo\":{}}"],"passkeyInfo":["{\"name\":\"pk\",\"credentialId\":\"c1\"}"]}"""))!!
        assertEquals("a@b.c 3 5 c1 +1", "${u.userInfos[0].email} ${u.version} ${u.metadata!!.lastSignInTimestamp} ${u.passkeys[0].credentialId} ${(u.multiFactorInfo[0] as PhoneMultiFactorInfo).phoneNumber}")
        // A record whose userInfos array is empty parses to null.
        assertTrue(u.multiFactorInfo[1] is TotpMultiFactorInfo); assertNull(store.parseUserRecord(JSONObject("""{"applicationName":"$name","userInfos":[]}""")))
        store.writeEncryptedPref("k", "secret")
        val prefs = ctx.getSharedPreferences("com.google.firebase.auth.api.Store.$name", 0); val raw = prefs.getString("k", null)!!
        // The raw stored value starts with ENCRYPTED: and does not contain the plaintext. A second
        // store for the same app name decrypts it, so reading does not depend on the instance that
        // wrote the value.
        assertTrue(raw.startsWith("ENCRYPTED:") && !raw.contains("secret")); assertEquals("secret", W(ctx, name).readEncryptedPref("k"))
        // Values without the prefix come back unchanged. A prefixed value that can't be decrypted
        // reads as null instead of throwing.
        prefs.edit().putString("p", "plain").putString("bad", "ENCRYPTED:AAAA").commit(); assertEquals("plain", store.readEncryptedPref("p")); assertNull(store.readEncryptedPref("bad"))
    }

    @Test fun apiCallbacksAndRecaptcha() {
        val app = app(); val auth = FirebaseAuth(app); val cb = G0_2(); val tok = t1_2("r", "acc", 3600L, "Bearer")
        val api = d0_2(R0_2(ApiEndpoints("https://e/v2", RequestHandler(app, auth)), "KEY"))
        // The first request sent carries the access token from tok as its idToken.
        W(api, Credential("password", "password", "x"), "t1", cb).h(tok); assertEquals("acc", (api.sent[0].first as i1_2).idToken)
        var sent = ""; O0_2.backend = { u, req, resp -> sent = "$u $req"; resp }
        // Swaps in a backend hook that records the URL and body, and restores null in finally so
        // other tests get the default path.
        try { W(api, "m1", "t1", cb).h(tok) } finally { O0_2.backend = null }
        // The withdraw call goes to the mfaEnrollment:withdraw endpoint with the API key in the
        // query and the enrollment id in the JSON body, and the callback receives a response.
        assertTrue(sent, sent.startsWith("https://e/v2/accounts/mfaEnrollment:withdraw?key=KEY ") && sent.contains("\"mfaEnrollmentId\":\"m1\"") && cb.response is R1_2)
        // An error string that begins with USER_NOT_FOUND becomes status code 17011 on the
        // callback.
        W(api, "m1", "t1", cb).zza("USER_NOT_FOUND : gone"); assertEquals(17011, (cb.status as core.AuthStatus).statusCode)
        val cont = RecaptchaTokenContinuation { Tasks.forResult("in:$it") }; auth.e.recaptchaConfig = s1_2("k1", mapOf())
        val w = W(LOGIN, auth, "t", cont, 11); fun err(c: String) = Tasks.forException<Any?>(AuthError(c, "x"))
        // A successful task passes through unchanged, and an unrelated error code comes back as
        // the same AuthError.
        assertEquals("ok", w.then(Tasks.forResult("ok")).result); assertEquals("ERROR_OTHER", (w.then(err("ERROR_OTHER")).exception as AuthError).errorCode)
        // A missing-token error starts a retry that installs a RecaptchaHelper on auth; idle lets
        // the main-thread part of that retry finish.
        val fb = w.then(err("ERROR_MISSING_RECAPTCHA_TOKEN")); idle(); assertTrue(auth.l is RecaptchaHelper)
        auth.e.recaptchaConfig = s1_2("k2", mapOf()); val rr = W("t", auth.i(), LOGIN, cont, 12).then(err("ERROR_INVALID_RECAPTCHA_TOKEN")); idle()
        // Each retried result is the continuation applied to key:action. The token uses the site
        // key configured when that retry ran: k1 for the first, k2 after the config change.
        assertEquals("in:k1:login in:k2:login", "${fb.result} ${rr.result}")
    }

    @Test fun surfaceNode() {
        val proc = SurfaceProcessor(); val node = W(null, proc, "n"); val r = Rect(0, 0, 1920, 1080)
        val input = SurfaceEdge(1, 34, camera.StreamSpec(Size(1920, 1080)), Matrix(), true, r, 90, 0, false)
        fails<IllegalArgumentException> { node.transform(TransformInput(input, listOf(OutputConfig(1, 35, r, Size(1920, 1080), 90, false)))) }
        val cfg = OutputConfig(1, 35, r, Size(1080, 1920), 90, true); val out = node.transform(TransformInput(input, listOf(cfg))); val e = out[cfg] as SurfaceEdge
        assertEquals("0 1080x1920 true 1", "${e.rotationDegrees} ${e.streamSpec.resolution} ${e.mirroring} ${proc.inputRequests.size}")
        assertTrue(e.consumerLinked); fails<IllegalStateException> { node.linkOutputEdge(input, out.entries.first()) }
        e.createSurfaceRequest(null, false).surface.complete("s"); idle()
        val so = proc.outputs.single() as SurfaceOutput; assertEquals("s 35 1920x1080", "${so.surface} ${so.format} ${so.info.resolution}")
        node.shutdownAndFinish(); idle(); assertTrue(proc.released.get() && e.closed)
    }

    @Test fun cameraAvailabilityAndTorchPolicy() {
        val cm = ctx.getSystemService(CameraManager::class.java)!!; val got = ArrayList<Any?>()
        // A same-thread executor delivers camera availability events from the flow straight into
        // got.
        val scope = (W(CameraManagerProvider(cm), Threads(Runnable::run), Job()).fourth as CallbackFlow).collect { got += it }
        // Only camera 0, added before the scope closes, is recorded as available; camera 1, added
        // after close, is not delivered.
        shadowOf(cm).addCamera("0", chars()); scope.close(); shadowOf(cm).addCamera("1", chars()); assertEquals(listOf("0" to true), got)
        val main = CameraMetadata("0", floatArrayOf(5f), SizeF(6f, 4f)); val q = CameraQuirks(setOf(CameraQuirks.UW_FLASH_UNDEREXPOSURE))
        val t = W(q, CameraDevices(listOf(main, CameraMetadata("2", floatArrayOf(2f), SizeF(6f, 4f)))), ZoomCalculator(main))
        // With the underexposure quirk and a second camera the policy is set. With no quirks and
        // only the main camera, isNotSet is true.
        assertFalse(t.isNotSet()); assertTrue(W(CameraQuirks(emptySet()), CameraDevices(listOf(main)), ZoomCalculator(main)).isNotSet())
        // Frame metadata naming camera 2 gives true, naming main camera 0 gives false, and no
        // metadata gives true. sync works here because these calls complete without suspending.
        assertEquals(listOf(true, false, true), listOf("2", "0", null).map { id -> sync { t.shouldUseTorchAsFlash { id?.let { FrameMetadata(mapOf(PHYS to it)) } } } })
    }

    /**
     * Encoded data over the given bytes that records whether close was called.
     */
    class Data(vararg b: Byte) : EncodedData {
        var closed = false; override val byteBuffer = ByteBuffer.wrap(b); override val presentationTimeUs = 1L; override val isKeyFrame = false
        override fun close() { closed = true }
    }

    @Test fun recorderCallbacksAndRelease() {
        val rec = Recorder(); val updates = ArrayList<Any?>(); val c = Completer(); val d = Data(1, 2, 3)
        val w = W(c, functional.ValueConsumer { updates += it }, RecordingSession(), rec, 0)
        // The source data is closed after use, yet the pending entry still holds all 3 bytes, so
        // the callback keeps a copy rather than the closed buffer.
        w.onAudioData(d); assertTrue(d.closed); assertEquals(3, rec.pendingAudioData.items.single().byteBuffer.remaining())
        // Once pending first video data exists, two more audio calls leave 4 muxer entries and 2
        // recorded bytes.
        rec.pendingFirstVideoData = Data(9); w.onAudioData(Data(4)); w.onAudioData(Data(5, 6)); assertEquals("4 2", "${rec.mediaMuxer!!.size} ${rec.recordedBytes}")
        // An audioState of 3 makes onAudioData fail an assertion.
        rec.audioState = 3; fails<AssertionError> { w.onAudioData(Data(7)) }
        // The update is forwarded once; after audioEncoderError is set, the same update is not
        // forwarded again.
        val u = OutputConfigUpdate("fmt"); w.onFrameMetadata(u); rec.audioEncoderError = "err"; w.onFrameMetadata(u); assertEquals(listOf<Any?>(u), updates)
        // The listener handle is stored on the recorder, and onRelease completes the completer's
        // future.
        val h = hooks.ListenerHandle {}; w.setCameraListener(h); assertSame(h, rec.listenerHandle); w.onRelease(); assertTrue(c.future.isDone)
    }

    @Test fun emojiMetadataRepo() {
        val b = ByteBuffer.allocate(96).order(ByteOrder.LITTLE_ENDIAN)
        // Writes a small little-endian metadata buffer in place, which the repository below is
        // built from.
        intArrayOf(0, 12, 12, 8, 16, 4, 20, 2, 24, 28, 28, 44, 52, 20, 56, 0xF0000, 60, 4, 64, 1, 68, 0x1F600, 72, 40, 76, 0xF0001, 80, 4, 84, 2, 88, 0x1F44D, 92, 0x1F3FB).toList().chunked(2).forEach { b.putInt(it[0], it[1]) }
        listOf(4 to 8, 6 to 8, 10 to 4, 32 to 18, 34 to 12, 36 to 4, 48 to 8).forEach { b.putShort(it.first, it.second.toShort()) }
        val repo = W(Typeface.DEFAULT, MetadataList.getRootAsMetadataList(b)); val root = repo.third as MetadataNode
        // The repository's char array holds the two supplementary code points as surrogate pairs,
        // read back through codePoints.
        assertEquals(listOf(0xF0000, 0xF0001), String(repo.second as CharArray).codePoints().toArray().toList())
        // The first key maps directly to data. The second key has no data of its own, but its
        // child key holds data, so lookups follow a two-level trie.
        assertEquals(0xF0000, root.get(0x1F600)!!.data!!.getId()); assertNull(root.get(0x1F44D)!!.data); assertEquals(0xF0001, root.get(0x1F44D)!!.get(0x1F3FB)!!.data!!.getId())
        // Zeroing one int of the buffer makes construction throw IllegalArgumentException.
        b.putInt(84, 0); fails<IllegalArgumentException> { W(Typeface.DEFAULT, MetadataList.getRootAsMetadataList(b)) }
    }

    @Test fun actionModeWrapper() {
        val seen = ArrayList<Any?>()
        val cb = object : ActionMode.Callback {
            // The callback records every argument it receives, so the test can check which objects
            // the wrapper passes through.
            override fun onCreateActionMode(m: ActionMode, u: Menu): Boolean { seen += m; seen += u; u.add("Copy"); return true }
            override fun onPrepareActionMode(m: ActionMode, u: Menu): Boolean { seen += u; return false }
            override fun onActionItemClicked(m: ActionMode, i: MenuItem): Boolean { seen += i.title; m.title = "T"; return true }
            override fun onDestroyActionMode(m: ActionMode) { seen += m } }
        val w = W(ctx, cb); val menu = MenuBuilder(ctx); val mode = SupportActionMode(menu)
        assertTrue(w.onCreateActionMode(mode, menu)); assertFalse(w.onPrepareActionMode(mode, menu)); assertTrue(w.onActionItemClicked2(mode, menu.getItem(0)))
        // Create and prepare receive the same menu. The callback's mode is an ActionModeWrapper
        // around the support mode.
        w.onDestroyActionMode2(mode); assertSame(seen[1], seen[2]); assertSame(mode, (seen[0] as ActionModeWrapper).wrappedMode)
        // The click delivers the item title, and setting the title on the wrapper changes the
        // wrapped mode. Destroy receives the same wrapper instance as create.
        assertEquals("Copy T", "${seen[3]} ${mode.title}"); assertSame(seen[0], seen[4])
    }

    @Test fun spannableLibraryPathAndLog() {
        val sp = W("Hello world", listOf(AccessibilityBridge.StringAttribute(0, 5, StringAttributeType.SPELLOUT), AccessibilityBridge.LocaleStringAttribute(6, 11, "fr")), "en", "https://x", 1).buildLinkedSpannable()!!
        // The two attributes give one TtsSpan over the first word and one LocaleSpan over the
        // second, and the link gives one URLSpan over the text.
        assertEquals("1 2 1", listOf(TtsSpan::class.java, LocaleSpan::class.java, URLSpan::class.java).joinToString(" ") { "${sp.getSpans(0, 11, it).size}" })
        // All-null arguments produce no spannable at all.
        assertNull(W(null, null, null, null, 1).buildLinkedSpannable())
        // The native library file is named libflutter.so and its parent directory exists.
        val f = W(6).getNativeLibraryFile(ctx); assertTrue(f.name == "libflutter.so" && f.parentFile!!.isDirectory)
        W(null, null, null, object : hooks.LogSink {}, 0).logFormatted("%d %s %.1f", 1, "x", 2.5)
        // A LogSink with no overrides still gets "%d %s %.1f" formatted to "1 x 2.5" and written
        // to Log under the flutter tag.
        assertTrue(ShadowLog.getLogsForTag("flutter").any { it.msg == "1 x 2.5" })
    }

    @Test fun dataStoreQueueMapCopyAndSqliteResult() {
        val store = DataStoreImpl(DataState("disk")); var runs = 0
        val w = W(store, listOf<suspend (DataStoreImpl) -> Unit>({ runs++; it.stored = DataState("init") }))
        // Two collectUntilCompleted calls run the init action once, and its state ends up in the
        // in-memory cache.
        sync { w.collectUntilCompleted(); w.collectUntilCompleted() }; assertEquals("1 init", "$runs ${(store.inMemoryCache.currentState as DataState).value}")
        val job = Job(); val causes = ArrayList<Throwable?>(); val e = IllegalStateException()
        val actor = W(TaskScope { job }, OnCompletion { causes += it }, MessageConsumer {}); val mq = actor.fourth as MessageQueue
        val ch = actor.third as EventChannel; ch.offer("m"); mq.remaining.set(1); job.complete(e)
        // Completing the job with an exception reports that cause to OnCompletion once and resets
        // the remaining count from 1 to 0. Later offers then return a closed result holding the
        // same cause.
        assertEquals(listOf(e), causes); assertEquals(0, mq.remaining.get()); assertSame(e, (ch.offer("n") as ClosedResult).cause)
        val src = hashMapOf<Any?, Any?>("k" to 1); val copy = W(U5(src, src, src, src)); src["k"] = 2
        // All four fields are copies: setting the source to 2 afterwards still leaves each one
        // showing {k=1}.
        assertEquals("{k=1}".repeat(4), "${copy.first}${copy.second}${copy.third}${copy.fourth}")
        val r = W(0); r.setSqliteError("cause", "msg"); r.setPrimary(42)
        // setSqliteError fills the code sqlite_error, the message and the cause, and setPrimary
        // puts 42 in the first field.
        assertEquals("42 sqlite_error msg cause", "${r.first} ${r.second} ${r.third} ${r.fourth}")
    }
}
