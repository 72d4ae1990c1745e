/*
 * Robolectric tests that construct RequestHandler with many constructor shapes, several ending in
 * an int such as 16, 20, 21 or 22, and check the role each one plays. The roles covered are camera
 * processor support by hardware level, event batching, a capture pipeline, a message codec bridge,
 * dual-surface linking, and reCAPTCHA tokens and enforcement. Further tests cover account-update
 * callbacks, request headers, key serialization rules, list update operations, Play Integrity
 * completion, an auth component factory, audio and output config builders, and error logging.
 * recaptcha() builds a fresh handler that several tests reuse. The global backend hook is cleared
 * at the end of the account test.
 */
package app.auth.firebase

import android.app.Activity
import android.graphics.Rect
import android.os.Looper
import android.util.Size
import appcore.AppInstance
import camera.*
import capture.*
import com.google.android.gms.internal.firebase_auth_api.*
import com.google.android.gms.tasks.*
import com.google.android.play.core.integrity.IntegrityTokenResponse
import com.google.android.recaptcha.RecaptchaAction.Companion.LOGIN
import com.google.firebase.auth.FirebaseAuth
import dual.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics as chars
import recycler.PendingOp
import support.Event
import surfaces.*
import verification.*
import java.net.HttpURLConnection
import java.net.URL
import java.security.GeneralSecurityException as GSE
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

@RunWith(RobolectricTestRunner::class)
class RequestHandlerTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun app() = AppInstance(ctx, "a" + System.nanoTime(), AppInstance.Options("1:123:android:abc", "KEY", "p"))
    /**
     * Unlike assertThrows, this catches any Throwable, checks its type, returns the message, and
     * fails when nothing is thrown.
     */
    private inline fun <reified T : Throwable> fails(block: () -> Unit): String? { try { block() } catch (e: Throwable) { assertTrue("$e", e is T); return e.message }; throw AssertionError("no exception") }
    private fun recaptcha() = FirebaseAuth(app()).let {
        // The config puts three providers in ENFORCE, AUDIT and OFF states, which type8Recaptcha
        // checks against isEnforced.
        it.e.recaptchaConfig = s1_2.parse("""{"recaptchaKey":"site","recaptchaEnforcementState":[{"provider":"EMAIL_PASSWORD_PROVIDER","enforcementState":"ENFORCE"},{"provider":"PHONE_PROVIDER","enforcementState":"AUDIT"},{"provider":"X","enforcementState":"OFF"}]}""")
        RequestHandler(it.a, it)
    }

    @Test fun type0CreateProcessor() {
        val q = CameraQuirks(CameraQuirks.MetadataProvider()); val level = android.hardware.camera2.CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL.name
        // Camera 0 reports hardware level 1 and camera 1 reports level 2.
        q.metadataProvider.metadata["0"] = mapOf(level to 1); q.metadataProvider.metadata["1"] = mapOf(level to 2)
        // The thread pool runs each task inline, so createProcessor finishes before it returns.
        fun make(id: String) = RequestHandler(threads.ThreadPools { it.run() }, graph.GraphConfig(id, 1), null, q, graph.StrictPolicy(true)).createProcessor(CaptureSessionHandle("s"), mapOf(1 to 2), mapOf<Any, Any>())
        val p = make("0"); assertTrue(p.supported); assertEquals(1, p.sessionMode); assertEquals(mapOf(1 to 2), p.streamToSurfaceMap)
        // Only camera 0 gets a supported processor; level 2 and the unknown id 9 are both
        // unsupported.
        assertFalse(make("1").supported); assertFalse(make("9").supported)
    }

    @Test fun type1Batching() {
        val got = ArrayList<Any?>(); val batches = ArrayList<List<Any?>>(); val (a, b, x, y, z) = List(5) { Event("e$it", it) }
        // The action copies the batch before clearing it; without the copy, each recorded batch
        // would end up empty.
        val h = RequestHandler(FlowSource { got.addAll(it) }, support.BatchAction { batches.add(ArrayList(it)); it.clear() })
        suspend { RequestHandler.collectBatches(h) }.startCoroutine(Continuation(EmptyCoroutineContext) {})
        // Each hasValue call here produces its own one-element batch: [[a], [b]].
        assertTrue(h.hasValue(a) && h.hasValue(b)); assertEquals(listOf(listOf(a), listOf(b)), batches)
        val h2 = RequestHandler(FlowSource { got.addAll(it) }, support.BatchAction { })
        // A second closeAndFlush after the first is tolerated without throwing.
        h2.hasValue(x); h2.hasValue(y); h2.closeAndFlush(RuntimeException("stop")); h2.closeAndFlush(RuntimeException("again"))
        // z offered after close is refused, yet it still reaches the flow source along with x and
        // y.
        assertFalse(h2.hasValue(z)); assertEquals(listOf(x, y, z), got)
    }

    @Test fun type2CaptureNode() {
        val unp = unpack.ConfigUnpacker { _, b -> b.options["template"] = 2 }
        val h = RequestHandler(CaptureUseCaseConfig(mapOf(UseCaseKeys.CAPTURE_UNPACKER to unp, ImageOptions.DUAL_OUTPUT_MODE to 1), 35), Size(640, 480), chars(), false)
        val st = h.third as StateHolder; val input = h.fifth as CaptureInput; val proc = h.fourth as ProcessingStage
        // The unpacker's template 2 is read back as h.second. Dual output mode 1 gives formats 32
        // and 256, plus a seventh processing step.
        assertEquals(mapOf("template" to 2), h.second); assertEquals(listOf(32, 256), input.outputFormats); assertNotNull(proc.seventhStep)
        // The request edge sets the held request and the error edge clears it again.
        input.requestEdge.accept("req"); assertEquals("req", st.request); input.errorEdge.accept("req"); assertNull(st.request)
        st.outputEdge!!.imageEdge.accept("img"); assertEquals(listOf("img"), proc.received)
        // After setupPipeline and idle, both readers are closed.
        h.setupPipeline(); idle(); assertTrue(st.primaryReader!!.isClosed && st.secondaryReader!!.isClosed)
        val d = RequestHandler(CaptureUseCaseConfig(mapOf(UseCaseKeys.CAPTURE_UNPACKER to unp, ImageOptions.OUTPUT_FORMAT to 32), 256), Size(4, 4), chars(), true)
        // With output format 32 and the last flag true, only format 32 is produced, a direct
        // reader exists, and there is no seventh step.
        assertEquals(listOf(32), (d.fifth as CaptureInput).outputFormats); assertNotNull((d.third as StateHolder).directReader); assertNull((d.fourth as ProcessingStage).seventhStep)
        // A config with no unpacker fails with IllegalStateException.
        fails<IllegalStateException> { RequestHandler(CaptureUseCaseConfig(mapOf(), 256), Size(4, 4), chars(), false) }
    }

    @Test fun type4Bridge() {
        val h = RequestHandler(messaging.LocalMessenger(), ctx, object : bridge.HostDelegate {})
        // getBridge returns the same codec instance each time.
        val codec = h.getBridge(); assertSame(codec, h.getBridge())
        assertEquals(mapOf("k" to listOf(1, "v")), codec.decodeMessage(codec.encodeMessage(mapOf("k" to listOf(1, "v")))))
        // runOnMainThread posts the block, so it runs only after the main looper is idled.
        var ran = false; h.runOnMainThread { ran = true }; assertFalse(ran); idle(); assertTrue(ran)
    }

    @Test fun type5DualSurface() {
        val proc = DualProcessor(); val cam = object : CameraHandle {}; val h = RequestHandler(cam, cam, proc)
        fun edge(s: Int, c: Boolean) = OutputEdge(OutputEdge.Spec(Size(s, s)), c)
        val e1 = edge(10, true); val e2 = edge(20, false); val out = edge(5, false)
        val link = java.util.AbstractMap.SimpleEntry(OutputPair(OutputPair.Part(Rect(0, 0, 10, 10), 90, true, 256), OutputPair.Part(Rect(0, 0, 20, 20), 0, false, 35)), out)
        // Links two input edges to one output through a pair of parts, each with a crop, rotation,
        // mirror flag and format. Completing the output surface and idling produces a single
        // output.
        h.linkSurfaceEdge(cam, cam, e1, e2, link); out.provider.surfaceFuture().complete("surface"); idle()
        val o = proc.outputs.single() as DualOutput
        // The output uses the primary part's format 256 and rotation 90.
        assertEquals(listOf("surface", 256, 90, cam, null), listOf(o.surface, o.format, o.primary.rotationDegrees, o.primary.camera, o.secondary!!.camera))
        // Linking the same edges a second time throws.
        fails<IllegalStateException> { h.linkSurfaceEdge(cam, cam, e1, e2, link) }
    }

    @Test fun type8Recaptcha() {
        // The token is the site key joined to the action, site:login.
        val h = recaptcha(); assertEquals("site:login", h.fetchTokenTask("", false, LOGIN).result)
        // The empty tenant's task is cached under "*". A fetch with false returns that cached
        // task, and a fetch with true creates a new one.
        val cached = h.getCachedTask("*")!!; assertSame(cached, h.fetchRecaptchaTask("", false)); assertNotSame(cached, h.fetchRecaptchaTask("", true))
        assertNull(h.getCachedTask("t")); h.fetchTokenTask("t", false, LOGIN); assertNotNull(h.getCachedTask("t"))
        // Both ENFORCE and AUDIT count as enforced; OFF and unknown providers do not.
        assertTrue(h.isEnforced("EMAIL_PASSWORD_PROVIDER") && h.isEnforced("PHONE_PROVIDER") && h.isPhoneAuditEnabled()); assertFalse(h.isEnforced("X") || h.isEnforced("Y"))
    }

    @Test fun types9to11AccountCallbacks() {
        val client = d0_2(R0_2(endpoints.ApiEndpoints("https://idt/v1", recaptcha()), "KEY")); val cb = o0_2(client)
        // The hook answers every call by filling a new id token, a new refresh token and a
        // password provider into the response.
        O0_2.backend = { _, _, r -> (r as C1_2).also { it.c = "newId"; it.d = "newRefresh"; it.b = o1_2(1).apply { a.add("password") } } }
        val store = G0_2(); val req = B1_2().apply { d = "new@x"; x.a.add("DISPLAY_NAME") }; val tok = t1_2("r", "id", 1L, "Bearer")
        // The old user has an email, a display name and a photo. The request sets a new email and
        // lists DISPLAY_NAME.
        RequestHandler(client, store, cb, tok, req).h(m1_2().apply { a.a.add(n1_2().apply { b = "old@x"; d = "Old"; e = "pic" }) })
        assertEquals("https://idt/v1/setAccountInfo?key=KEY", O0_2.calls.last()[0])
        // The stored user ends with the new email, no display name, the old photo, and the
        // provider from the response.
        val u = store.user as n1_2; assertEquals(listOf("new@x", null, "pic", listOf("password")), listOf(u.b, u.d, u.e, u.f!!.a))
        // The stored token takes the new refresh and id tokens and keeps the Bearer type.
        store.token!!.let { assertEquals(listOf("newRefresh", "newId", "Bearer"), listOf(it.a, it.b, it.d)) }
        // A response with no users reports "No users".
        RequestHandler(client, store, cb, tok, req).h(m1_2()); assertEquals("No users", cb.error)
        val store2 = G0_2(); val h11 = RequestHandler(cb, cb, tok, "phone", store2); h11.h(m1_2().apply { a.a.add(n1_2()) })
        // The phone handler sends provider phone with the old id token, and its store receives the
        // new id.
        val sent = O0_2.calls.last()[1] as B1_2; assertEquals(listOf(listOf("phone"), "id", "newId"), listOf(sent.y.a, sent.b, store2.token!!.b))
        // This handler's message ends with a period, unlike the earlier one.
        h11.h(m1_2()); assertEquals("No users.", cb.error)
        // USER_NOT_FOUND becomes status code 17011 on the second store.
        h11.zza("USER_NOT_FOUND"); assertEquals(17011, (store2.status as core.AuthStatus).statusCode)
        O0_2.backend = null
    }

    @Test fun type12Headers() {
        val app = app(); val hb = signals.HeartbeatController("fire-core/1", listOf("2024-01-01")); heartbeat.HeartbeatHolder.registry[app] = heartbeat.HeartbeatHolder({ hb }, { null })
        val h = RequestHandler(ctx, app, "23.0.0"); h.fifth = "de"
        // Headers are added on a separate thread that is joined. No connection is made, since only
        // request properties are read afterwards.
        fun send() = (URL("http://127.0.0.1:1/").openConnection() as HttpURLConnection).also { c -> Thread { h.addRequestHeaders(c) }.apply { start(); join() } }
        val c = send(); val c2 = send(); fun HttpURLConnection.hd(vararg n: String) = n.map { getRequestProperty("X-$it") }
        // The first request carries a client version built from the SDK version string passed in,
        // the app id, locale de and the package name.
        assertEquals(listOf("Android/Fallback/23.0.0/FirebaseCore-Android", "1:123:android:abc", "de", ctx.packageName), c.hd("Client-Version", "Firebase-GMPID", "Firebase-Locale", "Android-Package"))
        // The first request also has a heartbeat header longer than 20 characters. The second has
        // no locale header and an empty heartbeat header.
        assertTrue(c.hd("Firebase-Client")[0].length > 20); assertEquals(listOf(null, ""), c2.hd("Firebase-Locale", "Firebase-Client"))
    }

    @Test fun type13Serialization() {
        fun ser(url: String, p: e3_2, id: Int?) = RequestHandler.createSerialization(url, a2_2.copyFrom(byteArrayOf(1)), X2_2.F, p, id)
        // The serialization records type 13, the URL and id 7.
        val s = ser("type.googleapis.com/x", e3_2.b, 7); assertEquals(listOf(13, "type.googleapis.com/x", 7), listOf(s.type, s.first, s.fifth))
        // A space counts as non-ASCII here and is reported at position 1.
        assertEquals("typeURL a b contains non-ascii character at position 1", fails<GSE> { ser("a b", e3_2.e, null) })
        assertEquals("Cannot set idRequirement for OutputPrefixType RAW", fails<GSE> { ser("a", e3_2.e, 1) })
        // An id is refused with the RAW prefix type and required with any other prefix type.
        assertEquals("Cannot have null idRequirement unless OutputPrefixType is RAW", fails<GSE> { ser("a", e3_2.b, null) })
    }

    @Test fun type15UpdateOps() {
        val rv = androidx.recyclerview.widget.RecyclerView().apply { positions.addAll(0..9) }; val log = ArrayList<String>()
        val h = RequestHandler(object : adapter.UpdateCallback {
            override val recyclerView = rv
            override fun offsetAdded(start: Int, count: Int) { log += "add $start $count" }
            override fun markChanged(start: Int, count: Int) { log += "chg $start $count" }
            override fun offsetMoved(from: Int, to: Int) { log += "mv $from $to" }
            override fun onDispatch(op: PendingOp) { log += "$op" }
        })
        // Applies an add of 2 items at 6 without dispatching it.
        h.applyUpdate(h.obtainUpdateOp(1, 6, 2))
        // Mapping back across that add takes 9 to 7, and mapping forward takes 6 to 8. Only
        // position 7 falls inside the pending change.
        assertEquals(7, h.transformPosition(9, 0)); assertEquals(8, h.findPositionAfter(6, 0)); assertTrue(h.hasPendingChangeAt(7)); assertFalse(h.hasPendingChangeAt(8))
        h.dispatchUpdate(h.obtainUpdateOp(2, 2, 2))
        // Removing 2 items at 2 marks those two positions -1 and shifts the rest down by 2, so 4
        // now maps forward to 6.
        assertEquals(listOf(0, 1, -1, -1, 2, 3, 4, 5, 6, 7), rv.positions); assertEquals(2, rv.r0.c); assertEquals(6, h.findPositionAfter(4, 0))
        h.dispatchUpdate(h.obtainUpdateOp(4, 0, 2))
        val mv = h.obtainUpdateOp(8, 1, 3); (h.second as ArrayList<PendingOp>).add(mv); assertTrue(h.hasPendingUpdates())
        // dispatchUpdates drains the pending list. It sends the earlier add at start 4, its
        // original 6 shifted down by the two removed items, and then the move.
        h.dispatchUpdates(); assertFalse(h.hasPendingUpdates())
        assertEquals(listOf("add 6 2", "[rm,s:2c:2]", "[up,s:0c:2]", "chg 0 2", "[add,s:4c:2]", "[mv,s:1c:3]", "mv 1 3"), log)
        // The next obtainUpdateOp reuses the dispatched move object, which now prints as a remove.
        assertSame(mv, h.obtainUpdateOp(2, 0, 1)); assertEquals("[rm,s:0c:1]", "$mv")
        // applyUpdate rejects command 3, and dispatchUpdate rejects an add.
        fails<IllegalArgumentException> { h.applyUpdate(h.obtainUpdateOp(3, 0, 1)) }; fails<IllegalArgumentException> { h.dispatchUpdate(h.obtainUpdateOp(1, 0, 1)) }
    }

    @Test fun playIntegrityCompletion() {
        val act = Robolectric.buildActivity(Activity::class.java).setup().get(); val started = { shadowOf(act).nextStartedActivity }
        val auth = FirebaseAuth(app()); val req = VerificationRequest("+100"); val flow = RecaptchaFlow(recaptcha(), LOGIN)
        // Runs the handler's onComplete and reads the result it sets on the completion source.
        fun complete(t: Task<Any?>) = TaskCompletionSource<Any?>().also { RequestHandler(flow, it, auth, req, act, 16).onComplete(t) }.task.result as VerificationResult
        fun token(s: String) = Tasks.forResult<Any?>(object : IntegrityTokenResponse() { override fun token() = s })
        // A token gives a result carrying it, and no activity is started.
        assertEquals("tok", complete(token("tok")).playIntegrityToken); assertNull(started())
        // A failed task keeps the request and starts an activity carrying the phone number.
        assertSame(req, complete(Tasks.forException(RuntimeException("no"))).request); assertEquals("+100", started().getStringExtra("phoneNumber"))
        // An empty token likewise gives no token and starts an activity.
        assertNull(complete(token("")).playIntegrityToken); assertNotNull(started())
    }

    @Test fun authComponentFactory() {
        val keys = listOf(Runnable::class.java, String::class.java, Int::class.java, Long::class.java, Short::class.java).map { components.ComponentKey(Any::class.java, it) }
        val c = StateHolder(); val app = app(); c.components[AppInstance::class.java] = app
        val f = RequestHandler(keys[0], keys[1], keys[2], keys[3], keys[4], 20)
        // Building fails before the five executor keys are registered.
        fails<IllegalArgumentException> { f.build(c) }
        keys.forEach { c.components[it] = java.util.concurrent.Executor { r -> r.run() } }
        // Once all keys are registered, build returns an auth instance bound to the registered
        // app.
        assertSame(app, (f.build(c) as FirebaseAuth).a)
    }

    @Test fun audioAndOutputBuilders() {
        val m = "Required settings missing or non-positive:"; fun aud(vararg v: Int) = RequestHandler(v[0], v[1], v[2], v[3], v[4], 21).buildAudioSettings()
        assertEquals(audio.AudioConfig(1, 44100, 48000, 2, 2), aud(1, 44100, 48000, 2, 2))
        // Every missing or non-positive field is listed, here zeros for captureSampleRate and
        // channelCount.
        assertEquals("$m captureSampleRate channelCount", fails<IllegalArgumentException> { aud(1, 0, 44100, 0, 2) })
        // -1 audioSource, 0 encodeSampleRate and -1 audioFormat are all reported, in constructor
        // order.
        assertEquals("$m audioSource encodeSampleRate audioFormat", fails<IllegalArgumentException> { aud(-1, 1, 0, 1, -1) })
        // A null surface and a null dynamicRange are reported together in one
        // IllegalStateException.
        assertEquals("Missing required properties: surface dynamicRange", fails<IllegalStateException> { RequestHandler(null, listOf<Any>(), 0, 0, null, 22).buildOutputConfig() })
        val s = DeferredSurface(); val r = media.ColorRange(1, 8); assertEquals(OutputConfig(s, listOf<Any>(), 0, 1, r), RequestHandler(s, listOf<Any>(), 0, 1, r, 22).buildOutputConfig())
    }

    @Test fun logError() {
        RequestHandler.logError(RuntimeException("boom"))
        val msg = org.robolectric.shadows.ShadowLog.getLogsForTag("WebChromeClientImpl").single().msg
        // logError writes the type, the message and the stack trace under the WebChromeClientImpl
        // tag.
        assertTrue(msg, msg.startsWith("RuntimeException, Message: boom, Stacktrace: java.lang.RuntimeException: boom"))
    }
}
