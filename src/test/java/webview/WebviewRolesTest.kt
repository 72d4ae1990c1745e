/*
 * Tests three multi-role classes, CallbackAdapter, PigeonHandler and ResultCallback, under
 * Robolectric. Each is built from a target object plus an integer, or in one case two objects, and
 * the pairing decides what its callback-style method does. Most checks make one call and then
 * inspect state on the target or a local captured by a lambda. Work posted to the paused main
 * looper runs only when idle() drains it, so assertions on such work follow idle().
 */
package webview

import android.content.ClipDescription
import android.content.Context
import android.graphics.Insets
import android.location.Location
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.ContentInfo
import android.view.View
import android.view.WindowInsets
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.TextView
import com.google.android.gms.tasks.TaskCompletionSource
import futureadapter.Completer
import coroutines.CompletableValueImpl as Job
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService

@RunWith(RobolectricTestRunner::class)
class WebviewRolesTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()
    /**
     * Runs each task at once on the calling thread, so work handed to it is finished before the
     * next assertion.
     */
    private val now = Executor { it.run() }
    /**
     * Drains tasks queued on the main looper; without this, work posted to the main thread, such
     * as surface release or completer callbacks, has not yet run when the assertion checks it.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Sets the status-bar inset at the top and the tappable-element inset at the bottom;
     * insets(24, 48) later shows up in tracker.insets as InsetValues(0, 24, 0, 48).
     */
    private fun insets(top: Int, bottom: Int) = viewcompat.InsetsCompat(WindowInsets.Builder()
        .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, top, 0, 0)).setInsets(WindowInsets.Type.tappableElement(), Insets.of(0, 0, 0, bottom)).build())

    @Test fun callbackAdapterObserversFactoriesAndViews() {
        val out = video.OutputState(); CallbackAdapter(out, 0).onNewValue(camera.StateValue(3)); assertEquals(3, out.state!!.value)
        // The lambda returns an already completed ValueFuture, so apply(5) yields a future whose
        // get() is 5.
        val mapped = CallbackAdapter(functions.FunctionAdapter({ x: Any? -> listenable.ValueFuture().apply { complete(x) } }, 0), 0).apply(5)
        assertEquals(5, (mapped as listenable.ValueFuture).get())
        // With 15 the adapter ignores the Components and hands back the object it was built with.
        val fixed = Any(); assertSame(fixed, CallbackAdapter(fixed, 15).create(di.Components()))
        val app = appcore.AppInstance(ctx, "wv", appcore.AppInstance.Options("1:2:android:3", null, null))
        val q = components.Qualified(Deprecated::class.java, Executor::class.java)
        val c = di.Components().add(Context::class.java, ctx).add(appcore.AppInstance::class.java, app).add(q, now).add(heartbeat.HeartBeatConsumer::class.java, "consumer")
        // A Qualified key with 0 yields a HeartBeatController whose key comes from the app, whose
        // executor is the one registered under q, and whose consumers come from the
        // HeartBeatConsumer entry.
        val hb = CallbackAdapter(q, 0).create(c) as heartbeat.HeartBeatController
        assertEquals(app.getPersistenceKey(), hb.persistenceKey); assertSame(now, hb.executor); assertEquals(setOf("consumer"), hb.consumers)
        // matches is true for an EditText because it is a TextView subclass, and false for a plain
        // View.
        val m = CallbackAdapter(arrayOf<Class<*>>(TextView::class.java), 0); assertTrue(m.matches(EditText(ctx))); assertFalse(m.matches(View(ctx)))
        val tracker = insetstracking.InsetsTracker(); var n = 0
        tracker.callbacks.add(object : insetstracking.InsetsCallback() { override fun onInsetsChanged() { n++ } })
        // The same insets are applied twice, but the callback count below stays at 1, so a repeat
        // of identical insets does not notify again.
        val ins = insets(24, 48); assertSame(ins, CallbackAdapter(tracker, 0).onApplyInsets(View(ctx), ins)); CallbackAdapter(tracker, 0).onApplyInsets(View(ctx), ins)
        assertEquals(graphics.InsetValues(0, 24, 0, 48), tracker.insets); assertEquals(1, n)
    }

    @Test fun callbackAdapterContentFlashImageAndReply() {
        val et = widget.ContentEditText(ctx); val uri = Uri.parse("content://x/img.png"); var got: ContentInfo? = null
        et.setOnReceiveContentListener(arrayOf("image/*")) { _, p -> got = p; null }
        // The image URI travels to the listener as a ContentInfo with SOURCE_INPUT_METHOD and an
        // extras bundle carrying the input-content key.
        assertTrue(CallbackAdapter(et, 0).commitContent(ime.InputContent(uri, ClipDescription("img", arrayOf("image/png")), null), 1, null))
        assertEquals(uri, got!!.clip.getItemAt(0).uri); assertEquals(ContentInfo.SOURCE_INPUT_METHOD, got!!.source)
        assertTrue(got!!.extras!!.containsKey("androidx.core.view.extra.INPUT_CONTENT_INFO"))
        val w = camerautil.ScreenFlashWrapper(); var flashed = false; w.pendingListener = camera.ScreenFlashListener { flashed = true }
        // onCompleted invokes the wrapper's pending screen-flash listener.
        CallbackAdapter(w, 0).onCompleted(); assertTrue(flashed)
        var img: Any? = null; CallbackAdapter(camerapipe.ImageReaderHandler { img = it }, 0).onImageAvailable { "frame" }; assertEquals("frame", img)
        var res: Result<Unit>? = null; val rl: callbacks.ResultListener = { res = it }
        // A three-element reply is an error whose code is the first element; listOf(null) is
        // success; a null reply gives code "channel-error".
        CallbackAdapter(rl, 0).reply(listOf("c", "m", "d")); assertEquals("c", (res!!.exceptionOrNull() as ChannelError).code)
        CallbackAdapter(rl, 0).reply(listOf(null)); assertTrue(res!!.isSuccess)
        CallbackAdapter(rl, 0).reply(null); assertEquals("channel-error", (res!!.exceptionOrNull() as ChannelError).code)
    }

    @Test fun callbackAdapterCompleters() {
        val comp = Completer(); val pf = processing.PendingFuture()
        // With 13 the returned tag is "SettableFuture hashCode: " plus the future's hash, and the
        // completer is stored on the future.
        assertEquals("SettableFuture hashCode: " + pf.hashCode(), CallbackAdapter(pf, 13).attachCompleter(comp)); assertSame(comp, pf.completer)
        val so = processing.SurfaceOutput(); CallbackAdapter(so, 14).attachCompleter(comp); assertSame(comp, so.closeCompleter)
        val up = cameracore.StreamUpdater(); val c21 = Completer()
        // The returned tag embeds the completer's hash in hex, while the builder config stores the
        // same hash as a decimal value under the tag key.
        assertEquals(String.format("androidx.camera.video.VideoCapture.streamUpdate[0x%x]", c21.hashCode()), CallbackAdapter(video.CaptureSession(), up).attachCompleter(c21))
        assertEquals(c21.hashCode(), (up.builder.config as cameracore.MutableTags).values["androidx.camera.video.VideoCapture.streamUpdate"])
        (up.builder.callbacks.single() as video.StreamCompletion).onCaptureCompleted(up.builder.config); idle()
        assertTrue(c21.future.isDone)
        // On the immediate executor the audio source is released and the completer finishes inside
        // attachCompleter.
        val src = audio.AudioSource(now); val c23 = Completer(); CallbackAdapter(src, 23).attachCompleter(c23); assertTrue(src.released); assertTrue(c23.future.isDone)
        val job = Job(); val c27 = Completer(); CallbackAdapter(job, 27).attachCompleter(c27)
        // The completer stays pending until the job completes and then yields Unit, not the job's
        // value 1.
        assertFalse(c27.future.isDone); job.complete(1); assertEquals(Unit, c27.future.get())
        val cp = Completer(); CallbackAdapter(camerapipe.PresenceFetcher(scopes.ContextScope(now), listOf("0", "1")), 0).attachCompleter(cp)
        // Because the scope runs on the immediate executor, the id list is ready right after
        // attachCompleter, in the given order.
        assertEquals(listOf("0", "1"), cp.future.get())
    }

    @Test fun callbackAdapterTasksAndTransforms() {
        var usable: Boolean? = null; var fail: String? = null
        val l = object : geolocation.ServiceStatusListener {
            override fun onStatus(u: Boolean) { usable = u }
            override fun onFailure(code: String, description: String, details: Any?) { fail = code }
        }
        val ok = TaskCompletionSource<Any?>().apply { setResult(locationsettings.SettingsResponse(locationsettings.SettingsResponse.SettingsResult(locationsettings.SettingsResponse.States(false, true)))) }
        // With States(false, true) in the settings response, the listener is told usable = true.
        CallbackAdapter(compat.DelegatingBuilder(l), 0).onComplete(ok.task); assertEquals(true, usable)
        val bad = TaskCompletionSource<Any?>().apply { setException(Exception("x")) }
        // Any failed task maps to code "LOCATION_SERVICES_DISABLED"; the exception's message is
        // not passed on.
        CallbackAdapter(compat.DelegatingBuilder(l), 0).onComplete(bad.task); assertEquals("LOCATION_SERVICES_DISABLED", fail)
        var err = 0; var pos: Location? = null
        val pc = object : geolocation.PositionCallback { override fun onPosition(location: Location) { pos = location }; override fun onError(code: Int) { err = code } }
        // A failure reaches onError with code 2, whatever the exception.
        CallbackAdapter(pc, 0).onFailure(Exception()); assertEquals(2, err)
        val loc = Location("gps"); CallbackAdapter(pc, 0).onSuccess(loc); assertSame(loc, pos)
        var got: Any? = null; val sh: credentials.SuccessHandler = { got = it }; CallbackAdapter(sh, 6).onSuccess("r"); assertEquals("r", got)
        // The check passes on its own stored request "req", not the null success value.
        CallbackAdapter(locationflow.SettingsCheck("req") { got = it }, 10).onSuccess(null); assertEquals("req", got)
        val vf: futures.VoidFunction = { "v$it" }; assertEquals("v1", CallbackAdapter(vf, 19).transform(1))
        // The mapper doubles the timestamp: 1000 becomes 2000.
        assertEquals(2000L, CallbackAdapter(media.TimestampMapper { it * 2 }, 0).transform(1000L))
    }

    @Test fun pigeonHandlerSurfaceTransformAndFactories() {
        val req = camera.SurfaceRequest(Size(640, 480), null); PigeonHandler(0).onSurfaceRequested(req)
        // The surface is valid once supplied and becomes invalid only after release is marked and
        // the looper idles.
        val sf = req.surface.get() as android.view.Surface; assertTrue(sf.isValid); req.markSurfaceSafeToRelease(); idle(); assertFalse(sf.isValid)
        // 16 maps any input to the shared default value; 0 maps it to null.
        assertEquals(futures.Defaults.defaultValue, PigeonHandler(16).transform(1)); assertNull(PigeonHandler(0).transform(1))
        // 11 to 13 each create a ScheduledExecutorService; asking for 11 again returns the same
        // instance, so each index is cached.
        val ex = (11..13).map { PigeonHandler(it).create(di.Components()) as ScheduledExecutorService }; assertSame(ex[0], PigeonHandler(11).create(di.Components()))
        // Each executor runs tasks on a thread with its own fixed name, checked in index order.
        assertEquals(listOf("Firebase Background", "Firebase Blocking", "Firebase Lite"), ex.map { it.submit<String> { Thread.currentThread().name }.get() })
        // 14 yields an executor that posts to the main thread, so the task runs only after idle().
        var on: Thread? = null; (PigeonHandler(14).create(di.Components()) as Executor).execute { on = Thread.currentThread() }; idle(); assertSame(Looper.getMainLooper().thread, on)
        val c = di.Components().add(platforminfo.LibraryVersion::class.java, platforminfo.LibraryVersion("fire-core", "21.0.0"))
        // The user agent joins each library name and version with a slash, here
        // "fire-core/21.0.0".
        assertEquals("fire-core/21.0.0", (PigeonHandler(0).create(c) as platforminfo.UserAgentPublisher).getUserAgent())
        platforminfo.VersionRegistrar.instance!!.versions.add(platforminfo.LibraryVersion("kotlin", "2.2"))
        // With no LibraryVersion component the agent comes from the registrar's global instance.
        assertEquals("kotlin/2.2", (PigeonHandler(0).create(di.Components()) as platforminfo.UserAgentPublisher).getUserAgent())
    }

    @Test fun pigeonHandlerViewsAndMessages() {
        // With 0, a view that holds focus matches.
        val v = View(ctx); v.isFocusableInTouchMode = true; v.requestFocus(); assertTrue(PigeonHandler(0).matches(v))
        // 3 returns the insets untouched; 0 applies the top inset as padding, giving paddingTop
        // 24.
        val ins = insets(24, 0); assertSame(ins, PigeonHandler(3).onApplyInsets(v, ins)); PigeonHandler(0).onApplyInsets(v, ins); assertEquals(24, v.paddingTop)
        var r: Any? = null; val reply = messaging.Reply { r = it }
        val client = ShouldOverrideWebViewClient()
        // Success replies with a one-element list holding null, after setting the client's return
        // value.
        PigeonHandler(1).onMessage(listOf(client, true), reply); assertEquals(listOf(null), r); assertTrue(client.returnValueForShouldOverrideUrlLoading)
        // A plain WebViewClient is rejected, and the error reply starts with the exception's
        // simple class name.
        PigeonHandler(1).onMessage(listOf(WebViewClient(), true), reply); assertEquals("IllegalStateException", (r as List<*>)[0])
        PigeonHandler(0).onMessage(listOf("https://a.b/c"), reply); assertEquals(listOf(Uri.parse("https://a.b/c")), r)
        // A string without a scheme is rejected with IllegalArgumentException instead of being
        // parsed.
        PigeonHandler(0).onMessage(listOf("nope"), reply); assertEquals("IllegalArgumentException", (r as List<*>)[0])
    }

    @Test fun resultCallbackPromptConfigAndTimeout() {
        val got = mutableListOf<String?>(); val pr = JsPromptResult(JsResult.ResultReceiver { got.add((it as JsPromptResult).stringResult) })
        // The success confirms the prompt with "typed"; the later failure adds no entry.
        val prompt = ResultCallback(0, ChromeClientHost(), pr); prompt.invoke(Result.success("typed")); prompt.invoke(Result.failure<Any?>(Exception("x")))
        assertEquals(listOf("typed"), got)
        val uc = camera.UseCase()
        // Entries in the first map override those in the second: b is 3 from the first, and a is 1
        // from the second.
        assertEquals(mapOf("a" to 1, "b" to 3), ResultCallback(1, hashMapOf(uc to camerautil.ConfigPair(mapOf("b" to 3), mapOf("a" to 1, "b" to 2))), cameracore.CameraDescriptor()).invoke(uc))
        var ran = false; val h = Handler(Looper.getMainLooper()); val tr = media.TimeoutRunnable { ran = true }; h.postDelayed(tr, 100)
        // 2 removes the pending timeout runnable, so it never runs even after a full second of
        // idle time.
        ResultCallback(2, dispatch.HandlerDispatcher(h), tr).invoke(null); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); assertFalse(ran)
    }

    @Test fun resultCallbackJobsSessionsAndClocks() {
        val d = Job().apply { complete(7) }; val dst = Job(); ResultCallback(3, d, dst).invoke(null); assertEquals(7, dst.getCompleted())
        // Given a CancellationException, index 3 cancels the destination instead of copying the
        // value 7.
        val dst2 = Job(); ResultCallback(3, d, dst2).invoke(CancellationException()); assertTrue(dst2.isCancelled)
        val comp = Completer(); ResultCallback(4, comp, d).invoke(null); assertEquals(7, comp.future.get())
        val holder = camera2.SessionHolder(); val sl = object : camera2.SessionListener {}; holder.registry.listeners.add(sl)
        ResultCallback(5, holder, sl).invoke(null); assertTrue(holder.registry.listeners.isEmpty())
        val a = Job(); val clock = runtime.FrameClock(); clock.awaiters.add(a)
        // 6 completes every awaiter with Unit and empties the clock's awaiter list.
        ResultCallback(6, listOf(a), clock).invoke(null); assertEquals(Unit, a.getCompleted()); assertTrue(clock.awaiters.isEmpty())
        val co = runtime.Coordinator(); val j = Job(); co.activeJobs.add(j); ResultCallback(9, co, j).invoke(null); assertTrue(co.activeJobs.isEmpty())
    }
}
