/*
 * Exercises DispatchTask, whose integer tag picks one small job and whose two arguments are that
 * job's inputs, along with StartupTask modes and a URL-launcher popup, all under Robolectric. The
 * tests create their objects, call run on the test thread and check the effects right away. The
 * exceptions are work posted to a queued executor, which drain() must run, and work posted to the
 * main looper, which must be idled. The tags cover releasing async results and surfaces, detaching
 * and attaching camera consumers and observers, and shutting down a camera worker. They also cover
 * forwarding future outcomes to reply callbacks, routing capture results and failures, delivering
 * observable values and posting JavaScript channel messages.
 */
package app.realtime

import android.app.LocaleManager
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.Typeface
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.webkit.WebResourceRequest
import app.auth.firebase.MultiStageWorker
import apps.NamedApp
import bridge.ReplyCallback
import camera.*
import com.google.android.gms.tasks.TaskCompletionSource
import completion.ResultCompleter
import io.flutter.plugins.urllauncher.WebViewActivity
import lazyinit.LazyRef
import pipeline.*
import processing.*
import registry.PluginRegistry
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LibraryRolesTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()
    /**
     * Builds a new DispatchTask for every call, so no state carries between calls; a and b must be
     * the types the chosen tag expects.
     */
    private fun run(tag: Int, a: Any?, b: Any?) = DispatchTask(tag, a, b).run()

    @Test fun releasesFontsSinksAndStateUpdates() {
        val log = ArrayList<Any?>()
        // Wraps a logging callback in the Ref.ObjectRef holder Kotlin uses for captured mutable
        // locals; tag 2 runs both wrapped results in argument order, giving log ["a", "b"].
        fun ref(x: String) = kotlin.jvm.internal.Ref.ObjectRef<Any?>().apply { element = async.AsyncResult { log += x } }
        run(2, ref("a"), ref("b")); assertEquals(listOf("a", "b"), log)
        var tf: Typeface? = null; run(3, fonts.FontCallback { tf = it }, Typeface.MONOSPACE); assertSame(Typeface.MONOSPACE, tf)
        // Tag 4 hands the value to the sink; once closed is set, value 8 is dropped, so only 7 is
        // kept.
        val sink = observe.ValueSink(); run(4, sink, 7); sink.closed = true; run(4, sink, 8); assertEquals(listOf(7), sink.values)
        // Tag 7 releases both entries it is given and tolerates a null second argument, so all
        // three entries end up released.
        val e = List(3) { SurfaceEntry() }; run(7, e[0], e[1]); run(7, e[2], null); assertTrue(e.all { it.released })
        var upd: StateUpdate? = null; val u = StateUpdate(3); run(9, StateHandler { upd = it }, u); assertSame(u, upd)
    }

    @Test fun consumersAndObserversDetachAndAttach() {
        val reg = ConsumerRegistry(); val c5 = consumers.ResultConsumer {}; val c8 = CaptureConsumer {}; val keep = CaptureConsumer {}
        listOf(c5, c8, keep).forEach { reg.attach(it) }
        // Tags 5 and 8 each detach the consumer they are given; keep was attached but never
        // passed, so it is the only consumer left.
        run(5, c5, reg); run(8, c8, reg); assertEquals(listOf<Any?>(keep), reg.consumers.toList())
        val obs = CameraStateObserver(); obs.registry.entries[CameraKey("0")] = 1; obs.registry.entries[CameraKey("1")] = 2
        // Tag 20 drops from the observer's registry every key in the given set; removing "0"
        // leaves only "1".
        run(20, obs, setOf(CameraKey("0"))); assertEquals(listOf("1"), obs.registry.entries.keys.map { it.id })
        val cam = pipeline.CameraHandle(); val l = StateListener {}
        // Tag 22 adds the listener to the handle's state source; tag 21 gets the same handle
        // through an ObservedCamera wrapper and removes it again.
        run(22, cam, l); assertTrue(l in cam.stateSource().observers)
        run(21, ObservedCamera(cam), l); assertTrue(cam.stateSource().observers.isEmpty())
    }

    @Test fun cameraWorkerShutdownReleaseTrackingAndSurfaceTermination() {
        // Reading lazy.value here creates the guard before the source is built, so the test holds
        // the same guard it later checks for closed.
        val sess = device.Session(); val lazy = LazyRef { session.SessionGuard(sess) }; val guard = lazy.value
        val src = PresenceSource(lazy); src.tracker.add("0", "info"); val job = src.cameraIdFlow.job as async.JobImpl
        val worker = CameraWorker(src); val done = ResultCompleter<Any?>()
        // Tag 6 shuts the worker down; join waits at most 2 s for the handler thread to end before
        // the state is checked.
        run(6, worker, done); worker.handlerThread!!.join(2000)
        // Shutdown is expected to release the session, close the guard, cancel the camera id flow
        // job and empty the tracker in one pass.
        assertTrue(sess.released && guard.closed && job.isCancelled && src.tracker.entries.isEmpty())
        assertTrue((worker.executor as ShutdownableExecutor).delegate.isShutdown && !worker.handlerThread!!.isAlive && done.future.isDone)
        // A second shutdown of the same worker must still complete the new completer, so callers
        // of a repeated shutdown are not left waiting.
        val again = ResultCompleter<Any?>(); run(6, worker, again); assertTrue(again.future.isDone)
        val oc1 = ObservedCamera(); val oc2 = ObservedCamera(); val tr = ReleaseTracker(listOf(oc1, oc2)); val fut = tr.releaseFuture as CompletableFuture<*>
        // Tag 23 marks one tracked camera released; the future completes only after both cameras
        // are marked, and the tracker then nulls its completer and future.
        run(23, tr, oc1); assertFalse(fut.isDone); run(23, tr, oc2); assertTrue(fut.isDone && tr.releaseCompleter == null && tr.releaseFuture == null)
        // The active count is read before close; close lowers it by one, and tag 25 on a closed
        // surface must not lower it again.
        val s = ManagedSurface(); val active = ManagedSurface.activeCount.get(); s.close(); run(25, s, "trace")
        assertEquals(active - 1, ManagedSurface.activeCount.get())
        // A failed termination future on a surface that was never closed makes tag 25 throw
        // IllegalArgumentException, whose message reports closed: false.
        val bad = ManagedSurface(); bad.terminationFuture.completeExceptionally(RuntimeException())
        assertTrue(assertThrows(IllegalArgumentException::class.java) { run(25, bad, "trace") }.message!!.contains("closed: false"))
    }

    @Test fun futureRegistryResetAndAppDeleteResults() {
        val got = ArrayList<Result<Any?>>(); val cb = ReplyCallback { got += it }
        // Tag 10 forwards the future's outcome to the callback: a value arrives as a success
        // carrying the same payload object.
        val p = results.ResultPayload(1); run(10, futures.PendingFuture<Any?>().apply { complete(p) }, cb)
        // A failed future arrives wrapped in ExecutionException, the way Future.get reports
        // failures.
        run(10, futures.PendingFuture<Any?>().apply { completeExceptionally(RuntimeException("x")) }, cb)
        assertSame(p, got[0].getOrNull()); assertTrue(got[1].exceptionOrNull() is ExecutionException)
        // The static instances map gets one entry first, so the later isEmpty check shows that tag
        // 11 clears it after running the runnables and completing with null.
        PluginRegistry.instances["a"] = 1; val ok = TaskCompletionSource<Any?>()
        run(11, PluginRegistry(listOf(Runnable {})), ok)
        assertTrue(ok.task.isSuccessful && ok.task.result == null && PluginRegistry.instances.isEmpty())
        // If a runnable throws, tag 11 fails the task with that same exception.
        val bad = TaskCompletionSource<Any?>(); run(11, PluginRegistry(listOf(Runnable { throw IllegalStateException("no") })), bad)
        assertEquals("no", bad.task.exception!!.message)
        // The two-argument DispatchTask deletes the named app and completes with Unit; a second
        // run after the app is gone still completes with Unit instead of failing.
        NamedApp.initialize("x"); val del = TaskCompletionSource<Any?>(); DispatchTask("x", del).run(); assertEquals(Unit, del.task.result)
        assertThrows(IllegalStateException::class.java) { NamedApp.getInstance("x") }
        val none = TaskCompletionSource<Any?>(); DispatchTask("x", none).run(); assertEquals(Unit, none.task.result)
    }

    @Test fun captureRequestEventsAndOutcome() {
        // The executor only queues work, so the test can show nothing is delivered until drain()
        // runs the queued tasks in FIFO order.
        val queued = ArrayDeque<Runnable>(); val ex = Executor { queued += it }; fun drain() { while (queued.isNotEmpty()) queued.removeFirst().run() }
        val mem = ArrayList<Any?>()
        val cbs = CaptureCallbacks(ex, null, object : InMemoryCallback {
            override fun onPostviewBitmapAvailable(bitmap: Bitmap) { mem += bitmap }
            override fun onCaptureSuccess(image: AutoCloseable) { mem += image } })
        val bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); val img = ImageFrame(1, 1); val st = CaptureRequestState(cbs)
        // Tags 13 and 14 post the postview bitmap and the captured image to the executor, but the
        // request state is marked completed immediately.
        run(13, RequestCallback(1, CaptureRequestState(cbs)), bmp); run(14, RequestCallback(2, st), img)
        assertTrue(mem.isEmpty() && st.completed); drain(); assertEquals(listOf(bmp, img), mem)
        // Once a request is aborted, both deliveries are dropped: nothing is queued, the image is
        // closed and the state stays incomplete.
        val aborted = CaptureRequestState(cbs).apply { aborted = true }; val dropped = ImageFrame(1, 1)
        run(13, RequestCallback(3, aborted), bmp); run(14, RequestCallback(3, aborted), dropped)
        assertTrue(queued.isEmpty() && dropped.closed && !aborted.completed)
        // Tag 17 removes the finished request from the queue's pending list.
        val q = RequestQueue(); q.pending.add(st); run(17, q, st); assertTrue(q.pending.isEmpty())
        val got = ArrayList<Result<Any?>>(); val handler = camerax.CaptureResultHandler()
        // Tag 15 with a file result replies with the absolute path of the file given to the
        // worker, but only after drain() runs the queued delivery.
        val cbs2 = CaptureCallbacks(ex, MultiStageWorker(File("/tmp/pic.jpg"), ReplyCallback { got += it }, handler, null, 0))
        run(15, RequestCallback(4, CaptureRequestState(cbs2)), output.OutputFileResult(null)); assertTrue(got.isEmpty())
        drain(); assertEquals(File("/tmp/pic.jpg").absolutePath, got[0].getOrNull())
        // Tag 16 replies with the same CaptureFailure object, and it also posts a camera error to
        // the handler on the main looper, which is why the looper is idled.
        val fail = CaptureFailure(2, "boom"); run(16, RequestCallback(5, CaptureRequestState(cbs2)), fail); drain()
        assertSame(fail, got[1].exceptionOrNull()); shadowOf(Looper.getMainLooper()).idle(); assertEquals(1, handler.cameraErrors.size)
        // Tag 18 on cbs, built with a null second argument and an in-memory callback, must throw
        // IllegalStateException with this exact message.
        assertEquals("One and only one callback is allowed.", assertThrows(IllegalStateException::class.java) { run(18, cbs, fail) }.message)
    }

    @Test fun observableValuesDelivered() {
        val vals = ArrayList<Any?>(); val errs = ArrayList<Throwable>()
        val so = object : StateObserver { override fun onValue(value: Any?) { vals += value }; override fun onError(error: Throwable) { errs += error } }
        // Tag 24 reads an already-completed future: value 5 goes to onValue, and a failure goes to
        // onError wrapped in ExecutionException.
        run(24, ImmediateState(CompletableFuture.completedFuture(5)), so)
        run(24, ImmediateState(CompletableFuture<Any?>().apply { completeExceptionally(RuntimeException()) }), so)
        assertTrue(errs.single() is ExecutionException)
        // The first tag 26 call happens before any value exists and delivers nothing; after
        // postValue(6) the second call delivers 6, and the final list shows 6 exactly once.
        val h = observe.ObservableHolder(); run(26, h, so); h.postValue(6); run(26, h, so)
        // Tag 27 completes the completer with the holder's current value; with an empty holder it
        // completes exceptionally instead.
        val c27 = ResultCompleter<Any?>(); run(27, h, c27); assertEquals(6, c27.future.get())
        val empty = ResultCompleter<Any?>(); run(27, observe.ObservableHolder(), empty); assertTrue(empty.future.isCompletedExceptionally)
        // Tag 28 gives the result's value 9 to the observer stored as the entry key, which makes
        // the full delivery order 5, 6, 9.
        run(28, mapOf(so to 0).entries.first(), ObservedResult(9)); assertEquals(listOf(5, 6, 9), vals)
    }

    @Test fun javaScriptChannelPostMessageToDart() {
        val table = bridge.InstanceTable(); val m = messaging.LocalMessenger(); val reg = jschannel.ChannelRegistrar(table, m)
        val ch = jschannel.JsChannelInstance("ch", jschannel.ChannelApi(reg)); val codec = reg.codec() as messaging.MessageCodec
        val recv = ArrayList<Any?>()
        m.setMessageHandler("dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage") { msg, reply ->
            recv += codec.decodeMessage(msg); reply.reply(codec.encodeMessage(listOf<Any?>())) }
        // Tag 99 sends nothing while the channel instance is absent from the instance table; once
        // added, the decoded message is [instance, "hi"].
        run(99, ch, "hi"); assertTrue(recv.isEmpty())
        table.add(ch); run(99, ch, "hi"); assertEquals(listOf<Any?>(listOf<Any?>(ch, "hi")), recv)
    }

    @Test fun appLocalesPushedToFrameworkOnce() {
        val delegate = androidx.appcompat.app.AppCompatDelegateImpl(ctx)
        val record = File(ctx.filesDir, "androidx.appcompat.app.AppCompatDelegate.application_locales_record_file")
        record.writeText("<locales application_locales=\"vi-VN\" />")
        // Mode 1 reads the appcompat locale record, pushes vi-VN to LocaleManager, sets the static
        // sync flag and enables the metadata holder service (setting 1 is
        // COMPONENT_ENABLED_STATE_ENABLED).
        val lm = ctx.getSystemService(LocaleManager::class.java)!!; StartupTask(ctx, 1).run()
        assertEquals("vi-VN", lm.applicationLocales.toLanguageTags()); assertTrue(androidx.appcompat.app.AppCompatDelegate.sIsFrameworkSyncChecked)
        assertEquals(1, ctx.packageManager.getComponentEnabledSetting(ComponentName(ctx, "androidx.appcompat.app.AppLocalesMetadataHolderService")))
        // With the static flag already set, a second run ignores the changed record, so the
        // framework locales stay vi-VN.
        record.writeText("<locales application_locales=\"fr\" />"); StartupTask(ctx, 1).run()
        assertEquals("vi-VN", lm.applicationLocales.toLanguageTags())
    }

    @Test fun profileInstallerRunsOnItsOwnPool() {
        val threads = LinkedBlockingQueue<Thread>()
        // The wrapper records the thread that reads assets, which shows where each mode does its
        // work.
        val app = object : ContextWrapper(ctx) { override fun getAssets(): AssetManager { threads += Thread.currentThread(); return super.getAssets() } }
        // Mode 2 reads assets on a separate pool thread, which must then finish on its own; the
        // poll waits up to 5 s for it.
        StartupTask(app, 2).run(); val pool = threads.poll(5, TimeUnit.SECONDS)!!
        assertNotSame(Thread.currentThread(), pool); pool.join(5000); assertFalse(pool.isAlive)
        // Mode 3 reads assets on the calling thread, so a poll with no wait already finds the
        // current thread.
        StartupTask(app, 3).run(); assertSame(Thread.currentThread(), threads.poll())
    }

    @Test fun urlLauncherPopupLoadsInActivityWebView() {
        // The activity is set up with a url extra so its WebView exists and has a chrome client
        // that can open popups.
        val act = Robolectric.buildActivity(WebViewActivity::class.java,
            Intent(ctx, WebViewActivity::class.java).putExtra("url", "https://quadaro.online/")).setup().get()
        // The transport carries the popup WebView back out of onCreateWindow, in the same way the
        // framework does.
        val t = act.webview.WebViewTransport(); val msg = Message.obtain(Handler(Looper.getMainLooper()), 0, t)
        assertTrue(shadowOf(act.webview).webChromeClient.onCreateWindow(act.webview, false, true, msg))
        val popup = t.webView!!; val url = "https://quadaro.online/popup?x=1"
        val req = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url); override fun isForMainFrame() = true; override fun isRedirect() = false
            override fun hasGesture() = true; override fun getMethod() = "GET"; override fun getRequestHeaders() = emptyMap<String, String>() }
        // The popup's first main-frame navigation is intercepted and loaded in the activity's own
        // WebView, so the popup itself loads nothing.
        assertTrue(shadowOf(popup).webViewClient.shouldOverrideUrlLoading(popup, req))
        assertEquals(url, shadowOf(act.webview).lastLoadedUrl); assertNull(shadowOf(popup).lastLoadedUrl)
    }
}
