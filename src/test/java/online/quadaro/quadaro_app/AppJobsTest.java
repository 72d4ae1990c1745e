/*
 * Runs end-to-end Robolectric tests of the shop app: the launcher and WebActivity shell, link
 * routing, its JavaScript bridge, file chooser, downloads, web permissions, the realtime socket
 * and notifications, the keep-alive service, the catch-up job and the boot receiver. Static screen
 * keeps the controller of the last opened WebActivity, so tests can send it new intents or pause
 * it. Before each test, reset replaces the process singletons and grants notifications; after it,
 * stop shuts down socket threads and the local backend. serve must run before any code reads the
 * base URL, because it stores the local backend's address as that URL. The page and reply helpers
 * mimic the web page posting JSON to the bridge and read back the last JavaScript reply.
 */
package online.quadaro.quadaro_app;

import static android.Manifest.permission.*;
import static android.content.Intent.*;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.job.*;
import android.content.*;
import android.content.pm.*;
import android.database.Cursor;
import android.net.Uri;
import android.os.*;
import android.provider.*;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.*;
import android.widget.Switch;
import androidx.lifecycle.ProcessLifecycleOwner;
import app.realtime.JsBridge;
import app.realtime.RealtimeManager;
import backend.ShopBackend;
import io.socket.client.Socket;
import io.socket.emitter.Emitter.Listener;
import java.io.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;
import messaging.WebMessageCallback;
import online.quadaro.quadaro_app.web.*;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import settings.AppSettings;
import webkitsupport.JsReplyProxy;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    /**
     * B is the site origin used to build expected URLs; TOKEN is a well-formed device and
     * deep-link token, while shorter values such as short and XYZ are rejected.
     */
    static final String B = "https://quadaro.online", TOKEN = "ab".repeat(32);
    /**
     * Each call to open replaces screen, and tests use it to deliver newIntent, pause and stop to
     * that activity.
     */
    static ActivityController<WebActivity> screen;
    final Application app = RuntimeEnvironment.getApplication();
    ShopBackend backend;

    /**
     * Starts the way a real cold start does: MainActivity must forward to WebActivity, which is
     * then built from the forwarded intent.
     */
    static WebActivity launch() {
        Intent icon = new Intent(ACTION_MAIN).addCategory(CATEGORY_LAUNCHER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, icon).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        return open(next);
    }

    static WebActivity open(Intent i) { return (screen = Robolectric.buildActivity(WebActivity.class, i).setup()).get(); }

    /**
     * Both singletons are static and would carry state into the next test, so a fresh
     * ProcessLifecycleOwner restarts its counts and a null instance makes getInstance build a new
     * manager.
     */
    @Before public void reset() {
        ProcessLifecycleOwner.sInstance = new ProcessLifecycleOwner();
        RealtimeManager.instance = null;
        // Notifications are granted up front so launch does not ask for them; the permission test
        // denies them to see the request.
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS);
    }

    /**
     * Closing the executor and socket stops background threads that would otherwise outlive the
     * test and post into the next one.
     */
    @After public void stop() {
        RealtimeManager m = RealtimeManager.instance;
        if (m != null) { m.executor.shutdownNow(); if (m.socket != null) m.socket.close(); }
        if (backend != null) backend.stop();
    }

    /**
     * commit writes synchronously, so the local backend's address is stored before the code under
     * test reads the base URL.
     */
    void serve() {
        backend = new ShopBackend().start();
        prefs().edit().putString(AppSettings.KEY_BASE_URL, backend.baseUrl()).commit();
    }

    SharedPreferences prefs() { return AppSettings.getPrefs(app); }
    ShadowNotificationManager nm() { return shadowOf(app.getSystemService(NotificationManager.class)); }
    String title(int id) { return nm().getNotification(id).extras.getString(Notification.EXTRA_TITLE); }
    static boolean shown(View v) { return v.getVisibility() == View.VISIBLE; }
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
    static String loaded(WebActivity w) { return shadowOf(w.webView).getLastLoadedUrl(); }
    static WebViewClient client(WebActivity w) { return shadowOf(w.webView).getWebViewClient(); }
    static WebChromeClient chrome(WebActivity w) { return shadowOf(w.webView).getWebChromeClient(); }
    static String[] asked(WebActivity w) { return shadowOf(w).getLastRequestedPermission().requestedPermissions; }

    /**
     * Calls the bridge the way the page does, passing the bridge's own key; single quotes become
     * double quotes so tests can write JSON inline, and idle runs the work the bridge posts.
     */
    static void page(WebActivity w, String json) {
        JsBridge b = (JsBridge) shadowOf(w.webView).getJavascriptInterface("QuadaroAppNative");
        b.postMessage(json.replace('\'', '"'), b.key);
        idle();
    }

    /**
     * The reply is a JSON string literal passed to __adrRecv: skipping the 10 characters of
     * "__adrRecv(" and reading one value gives a string, which is then parsed as an object; for
     * example __adrRecv("{\"ev\":\"oauth\"}") yields ev=oauth.
     */
    static JSONObject reply(WebActivity w) throws Exception {
        String js = shadowOf(w.webView).getLastEvaluatedJavascript();
        return new JSONObject((String) new JSONTokener(js.substring(js.lastIndexOf("__adrRecv(") + 10)).nextValue());
    }

    /**
     * Plays the system permission dialog by dispatching the result through the activity-result
     * path for permission requests, with results listed in the same order as the requested
     * permissions.
     */
    static void answer(WebActivity w, int... results) {
        ShadowActivity.PermissionsRequest r = shadowOf(w).getLastRequestedPermission();
        shadowOf(w).internalCallDispatchActivityResult("@android:requestPermissions:", r.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", r.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /**
     * Polls every 50 ms for up to 10 s, idling the main looper each round so callbacks posted from
     * background threads can run; it fails with "timed out".
     */
    static void waitFor(BooleanSupplier ok) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; ; Thread.sleep(50)) {
            idle();
            if (ok.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /**
     * Reports a main-frame load error with a null error object, which is enough to trigger the
     * error view.
     */
    static void fail(WebActivity w, String url) { client(w).onReceivedError(w.webView, req(url, true), null); }

    static boolean nav(WebActivity w, String url, boolean mainFrame) {
        return client(w).shouldOverrideUrlLoading(w.webView, req(url, mainFrame));
    }

    /**
     * A minimal request: always GET, always with a user gesture and never a redirect, so only the
     * URL and main-frame flag vary.
     */
    static WebResourceRequest req(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void launcherOpensWebScreenOnBaseUrl() {
        WebActivity web = launch();
        for (int id : new int[]{R.id.full_screen_container, R.id.web_view, R.id.swipe_refresh, R.id.progress,
                R.id.btn_retry, R.id.btn_browser}) assertNotNull(web.findViewById(id));
        assertEquals(View.VISIBLE, web.findViewById(R.id.placeholder).getVisibility());
        assertEquals(View.GONE, web.findViewById(R.id.error_view).getVisibility());
        // The first load is the stored base URL plus a trailing slash.
        assertEquals(AppSettings.getBaseUrl(web) + "/", shadowOf(web.webView).getLastLoadedUrl());
        client(web).onPageStarted(web.webView, B + "/", null);
        // The progress bar is visible between onPageStarted and onPageFinished; finishing also
        // hides the placeholder and injects the bridge script that defines __adrRecv.
        assertTrue(shown(web.progressBar));
        client(web).onPageFinished(web.webView, B + "/");
        assertFalse(shown(web.progressBar) || shown(web.placeholderView));
        assertEquals(web.bridge.script, shadowOf(web.webView).getLastEvaluatedJavascript());
        assertTrue(web.bridge.script.contains("__adrRecv"));
    }

    @Test
    public void deepLinksAndUrlExtraChooseThePage() {
        // The custom-scheme open link resolves to WebActivity and maps to B/app/open?t=TOKEN, and
        // it sets forceRegister on the bridge.
        Intent link = new Intent(ACTION_VIEW, Uri.parse("quadaro://open?t=" + TOKEN));
        assertEquals(WebActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        WebActivity web = open(link);
        assertEquals(B + "/app/open?t=" + TOKEN, loaded(web));
        assertTrue(web.bridge.forceRegister);
        // A link on the www host of the site loads exactly as given.
        screen.newIntent(new Intent(ACTION_VIEW, Uri.parse("https://www.quadaro.online/p/1")));
        assertEquals("https://www.quadaro.online/p/1", loaded(web));
        // A same-origin url extra loads, then three intents are ignored: a foreign host, a short
        // token, and a plain-http url extra, so /orders stays loaded.
        screen.newIntent(new Intent().putExtra("url", B + "/orders"));
        screen.newIntent(new Intent(ACTION_VIEW, Uri.parse("https://evil.example/x")));
        screen.newIntent(new Intent(ACTION_VIEW, Uri.parse("quadaro://open?t=short")).putExtra("url", "http://quadaro.online/"));
        assertEquals(B + "/orders", loaded(web));
        // A fresh activity with a malformed token falls back to the base page.
        link.setData(Uri.parse("quadaro://open?t=XYZ"));
        assertEquals(B + "/", loaded(open(link)));
    }

    @Test
    public void mainFrameErrorShowsErrorViewAndButtonsAct() {
        WebActivity web = launch();
        // An error on a subresource such as an image must not show the error view; only main-frame
        // errors do.
        client(web).onReceivedError(web.webView, req(B + "/logo.png", false), null);
        assertFalse(shown(web.errorView));
        client(web).onPageStarted(web.webView, B + "/cart", null);
        fail(web, B + "/cart");
        // The error view appears after the failed page finishes, and the placeholder is hidden.
        client(web).onPageFinished(web.webView, B + "/cart");
        assertTrue(shown(web.errorView) && !shown(web.placeholderView));
        // Retry reloads the URL that failed and hides the error view; the browser button finishes
        // the activity.
        web.findViewById(R.id.btn_retry).performClick();
        assertEquals(B + "/cart", loaded(web));
        assertFalse(shown(web.errorView));
        web.findViewById(R.id.btn_browser).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void pullToRefreshReloadsUnlessScrolled() {
        WebActivity web = launch();
        // A pull is refused while the WebView is scrolled down or while the page reports an inner
        // scroller in use.
        web.webView.scrollTo(0, 40);
        assertFalse(web.swipeRefresh.pull());
        web.webView.scrollTo(0, 0);
        page(web, "{'cmd':'scroll','inner':true}");
        assertFalse(web.swipeRefresh.pull());
        page(web, "{'cmd':'scroll','inner':false}");
        // An allowed pull reloads the page and shows refreshing until the next onPageFinished.
        assertTrue(web.swipeRefresh.pull() && web.swipeRefresh.isRefreshing());
        assertEquals(1, shadowOf(web.webView).getReloadInvocations());
        client(web).onPageFinished(web.webView, B + "/");
        assertFalse(web.swipeRefresh.isRefreshing());
        // After a load error, a pull loads the failed URL instead of calling reload.
        fail(web, B + "/shop");
        assertTrue(web.swipeRefresh.pull());
        assertEquals(B + "/shop", loaded(web));
    }

    @Test
    public void backLeavesFullScreenErrorPageHistoryThenFinishes() {
        WebActivity web = launch();
        ShadowWebView w = shadowOf(web.webView);
        for (String p : new String[]{"/", "/a", "/b"}) w.pushEntryToHistory(B + p);
        boolean[] hidden = {false};
        // Back is handled in priority order: leave full screen first, which calls the hide
        // callback without going back in history.
        chrome(web).onShowCustomView(new View(web), () -> hidden[0] = true);
        web.onBackPressed();
        assertTrue(hidden[0]);
        assertEquals(0, web.fullScreenContainer.getChildCount() + w.getGoBackInvocations());
        // Next, back clears the error view and steps back in history; at the first history entry,
        // back finishes the activity.
        fail(web, B + "/b");
        web.onBackPressed();
        assertFalse(shown(web.errorView));
        assertEquals(B + "/a", web.webView.getUrl());
        web.onBackPressed();
        assertEquals(B + "/", web.webView.getUrl());
        assertFalse(web.isFinishing());
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void linksStayInsideOrOpenOutside() throws Exception {
        WebActivity web = launch();
        ShadowActivity s = shadowOf(web);
        // Links on the site's www host, subframe navigations and about:blank stay inside the
        // WebView, and none of them starts an activity.
        assertFalse(nav(web, "https://www.quadaro.online/p", true));
        assertFalse(nav(web, "https://ads.example/frame", false));
        assertFalse(nav(web, "about:blank", true));
        assertNull(s.getNextStartedActivity());
        // Other https links open in a Custom Tab, marked by the session extra.
        assertTrue(nav(web, "https://example.com/a", true));
        Intent tab = s.getNextStartedActivity();
        assertEquals("https://example.com/a", tab.getDataString());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
        // Facebook links set FLAG_ACTIVITY_REQUIRE_NON_BROWSER so that only an installed app may
        // open them.
        assertTrue(nav(web, "https://www.facebook.com/shop", true));
        assertNotEquals(0, s.getNextStartedActivity().getFlags() & FLAG_ACTIVITY_REQUIRE_NON_BROWSER);
        // An intent: URL is parsed into an Intent, given the browsable category, and has its
        // component removed while its package is kept.
        nav(web, "intent://scan/#Intent;scheme=zxing;package=com.zx;component=com.zx/.A;end", true);
        Intent in = s.getNextStartedActivity();
        assertTrue(in.hasCategory(CATEGORY_BROWSABLE) && in.getComponent() == null && "com.zx".equals(in.getPackage()));
        // tel, mailto and geo links map to ACTION_DIAL, ACTION_SENDTO and ACTION_VIEW.
        for (String[] sc : new String[][]{{"tel:0901", ACTION_DIAL}, {"mailto:a@b.vn", ACTION_SENDTO}, {"geo:1,2", ACTION_VIEW}}) {
            assertTrue(nav(web, sc[0], true));
            assertEquals(sc[1], s.getNextStartedActivity().getAction());
        }
        // The seller Facebook connect URL is intercepted and reported to the page as an oauth
        // event that carries the URL.
        assertTrue(nav(web, B + "/seller/facebook/connect?s=1", true));
        idle();
        assertEquals("oauth", reply(web).getString("ev"));
        assertEquals(B + "/seller/facebook/connect?s=1", reply(web).getString("url"));
        // checkActivities makes startActivity fail for intents nothing can handle, so the intent:
        // URL falls back to its browser_fallback_url, which only the added browser resolves.
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = browser.activityInfo.name = "web.Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(ACTION_VIEW, Uri.parse("https://zx.example/")), browser);
        nav(web, "intent://x#Intent;scheme=zx;S.browser_fallback_url=https%3A%2F%2Fzx.example%2F;end", true);
        assertEquals("https://zx.example/", s.getNextStartedActivity().getDataString());
        // An app scheme with no handler shows a toast made from a string resource.
        nav(web, "zalopay:pay", true);
        assertEquals(app.getString(0x7f1100d5), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The popup WebView is only set on the transport after onCreateWindow, and the looper is idled
     * to let any posted setup run.
     */
    static WebView popup(WebActivity web) {
        WebView.WebViewTransport t = web.webView.new WebViewTransport();
        assertTrue(chrome(web).onCreateWindow(web.webView, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, t)));
        idle();
        return t.getWebView();
    }

    @Test
    public void popupHandsOnItsFirstUrlAndIsDestroyed() {
        WebActivity web = launch();
        WebView p = popup(web), p2;
        WebViewClient pc = shadowOf(p).getWebViewClient();
        // about:blank is ignored; the first real URL, here through shouldOverrideUrlLoading, is
        // loaded in the main WebView and the popup is destroyed.
        pc.onPageStarted(p, "about:blank", null);
        assertTrue(pc.shouldOverrideUrlLoading(p, req(B + "/deal", true)));
        // After the hand-off, later page starts in the popup are ignored, so /later never loads.
        pc.onPageStarted(p, B + "/later", null);
        idle();
        assertEquals(B + "/deal", loaded(web));
        assertTrue(shadowOf(p).wasDestroyCalled());
        // An off-site first URL is opened outside the app instead, leaving the main page
        // unchanged; that popup is also destroyed.
        shadowOf(p2 = popup(web)).getWebViewClient().onPageStarted(p2, "https://ads.example/x", null);
        idle();
        assertEquals("https://ads.example/x", shadowOf(web).getNextStartedActivity().getDataString());
        assertEquals(B + "/deal", loaded(web));
        assertTrue(shadowOf(p2).wasDestroyCalled());
    }

    /**
     * Fixed chooser parameters; createIntent gives a generic openable picker for any type, which
     * the code under test can build on.
     */
    static class Params extends WebChromeClient.FileChooserParams {
        final int mode; final boolean capture; final String[] accept;
        Params(int mode, boolean capture, String... accept) { this.mode = mode; this.capture = capture; this.accept = accept; }
        public int getMode() { return mode; }
        public String[] getAcceptTypes() { return accept; }
        public boolean isCaptureEnabled() { return capture; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
        public Intent createIntent() { return new Intent(ACTION_GET_CONTENT).addCategory(CATEGORY_OPENABLE).setType("*/*"); }
    }

    @Test
    public void fileChooserOffersFilesAndCamera() throws Exception {
        WebActivity web = launch();
        List<Uri[]> got = new ArrayList<>();
        ValueCallback<Uri[]> cb = got::add;
        ShadowActivity s = shadowOf(web);
        // Image types make the chooser ask for CAMERA first, and the chooser only opens after the
        // answer.
        chrome(web).onShowFileChooser(web.webView, cb, new Params(Params.MODE_OPEN_MULTIPLE, false, "image/*", ".pdf"));
        assertArrayEquals(new String[]{CAMERA}, asked(web));
        answer(web, PERMISSION_GRANTED);
        Intent chooser = s.getNextStartedActivityForResult().intent;
        Intent files = chooser.getParcelableExtra(EXTRA_INTENT, Intent.class);
        // Extension-style accept types are turned into MIME types: ".pdf" becomes application/pdf.
        assertArrayEquals(new String[]{"image/*", "application/pdf"}, files.getStringArrayExtra(EXTRA_MIME_TYPES));
        assertTrue(files.getBooleanExtra(EXTRA_ALLOW_MULTIPLE, false));
        // The camera intent writes to a content URI under the app's file provider, named with the
        // camera/anh- prefix.
        Intent cam = chooser.getParcelableArrayExtra(EXTRA_INITIAL_INTENTS, Intent.class)[0];
        Uri photo = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        assertTrue(photo.toString().startsWith("content://online.quadaro.quadaro_app.webfiles/camera/anh-"));
        // The provider serves files from cache/camera, so a 1-byte file written there is reported
        // with size 1.
        Files.write(new File(app.getCacheDir(), "camera/" + photo.getLastPathSegment()).toPath(), new byte[]{7});
        try (Cursor q = app.getContentResolver().query(photo, null, null, null, null)) {
            assertTrue(q.moveToFirst());
            assertEquals(1, q.getLong(q.getColumnIndex(OpenableColumns.SIZE)));
        }
        // RESULT_OK with null data means the camera was used, so the callback receives the photo
        // URI.
        s.receiveResult(chooser, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, got.get(0));
        Uri a = Uri.parse("content://docs/a"), b = Uri.parse("content://docs/b");
        // Without image types, no camera intent is offered; a multi-item ClipData result returns
        // every URI in order.
        chrome(web).onShowFileChooser(web.webView, cb, new Params(Params.MODE_OPEN_MULTIPLE, false, ".pdf"));
        assertFalse((chooser = s.getNextStartedActivityForResult().intent).hasExtra(EXTRA_INITIAL_INTENTS));
        Intent two = new Intent();
        two.setClipData(ClipData.newRawUri("", a));
        two.getClipData().addItem(new ClipData.Item(b));
        s.receiveResult(chooser, Activity.RESULT_OK, two);
        assertArrayEquals(new Uri[]{a, b}, got.get(1));
        chrome(web).onShowFileChooser(web.webView, cb, new Params(Params.MODE_OPEN, false, "application/pdf"));
        s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(a));
        assertArrayEquals(new Uri[]{a}, got.get(2));
        shadowOf(app).grantPermissions(CAMERA);
        // With capture enabled and CAMERA already granted, ACTION_IMAGE_CAPTURE opens directly.
        chrome(web).onShowFileChooser(web.webView, cb, new Params(Params.MODE_OPEN, true, "image/*"));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, s.getNextStartedActivityForResult().intent.getAction());
        // The capture above is never answered, yet two nulls arrive, so opening the next chooser
        // answers the pending callback with null, and a cancelled chooser also gives null.
        chrome(web).onShowFileChooser(web.webView, cb, new Params(Params.MODE_OPEN, false, "image/*"));
        s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(null, null), got.subList(3, 5));
    }

    @Test
    public void downloadsGoToDownloadManager() {
        WebActivity web = launch();
        String url = B + "/files/hoa-don.pdf";
        DownloadListener dl = shadowOf(web.webView).getDownloadListener();
        CookieManager.getInstance().setCookie(url, "sid=42");
        // A WebView download is queued in DownloadManager with the WebView's cookie and
        // User-Agent, and named from the Content-Disposition filename.
        dl.onDownloadStart(url, "UA", "attachment; filename=\"hd.pdf\"", "application/pdf", 9);
        ShadowDownloadManager dm = shadowOf(web.getSystemService(DownloadManager.class));
        List<Pair<String, String>> headers = shadowOf(dm.getRequest(0)).getRequestHeaders();
        assertTrue(headers.contains(Pair.create("Cookie", "sid=42")));
        assertTrue(headers.contains(Pair.create("User-Agent", web.webView.getSettings().getUserAgentString())));
        assertEquals(app.getString(0x7f1100d4, "hd.pdf"), ShadowToast.getTextOfLatestToast());
        // The bridge download command uses the page's name as the title; a blob: URL is not
        // queued, so the count stays at 2.
        page(web, "{'cmd':'download','url':'" + B + "/r?id=1','name':'báo cáo.csv'}");
        assertEquals("báo cáo.csv", shadowOf(dm.getRequest(1)).getTitle().toString());
        page(web, "{'cmd':'download','url':'blob:" + B + "/9f','name':'x'}");
        assertEquals(2, dm.getRequestCount());
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is faked as 28 so the pre-scoped-storage path runs; the finally block restores
        // it so later tests see the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            dl.onDownloadStart(url, "UA", null, "application/pdf", 9);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // On that path the download waits for WRITE_EXTERNAL_STORAGE and is only queued after the
        // grant, moving the count from 2 to 3.
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, asked(web));
        assertEquals(2, dm.getRequestCount());
        answer(web, PERMISSION_GRANTED);
        assertEquals(3, dm.getRequestCount());
    }

    /**
     * Records whether the request was granted, and with which resources, or denied.
     */
    static class Perm extends PermissionRequest {
        final String origin; final String[] resources; String[] granted; boolean denied;
        Perm(String origin, String... resources) { this.origin = origin; this.resources = resources; }
        public Uri getOrigin() { return Uri.parse(origin); }
        public String[] getResources() { return resources; }
        public void grant(String[] r) { granted = r; }
        public void deny() { denied = true; }
    }

    @Test
    public void webPermissionsAskAndroidForAllowedOriginsOnly() {
        // With notifications denied, launch asks for POST_NOTIFICATIONS.
        shadowOf(app).denyPermissions(POST_NOTIFICATIONS);
        WebActivity web = launch();
        assertArrayEquals(new String[]{POST_NOTIFICATIONS}, asked(web));
        answer(web, PERMISSION_DENIED);
        List<String> geo = new ArrayList<>();
        // A foreign origin's geolocation prompt is answered false, false without asking Android;
        // the site's own origin asks for fine and coarse location.
        chrome(web).onGeolocationPermissionsShowPrompt("https://evil.example", (o, allow, keep) -> geo.add(o + allow + keep));
        chrome(web).onGeolocationPermissionsShowPrompt(B, (o, allow, keep) -> geo.add(o + allow + keep));
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, asked(web));
        // One granted location permission is enough to allow, and the answer is never retained
        // (third value false).
        answer(web, PERMISSION_DENIED, PERMISSION_GRANTED);
        assertEquals(Arrays.asList("https://evil.examplefalsefalse", B + "truefalse"), geo);
        String video = PermissionRequest.RESOURCE_VIDEO_CAPTURE, audio = PermissionRequest.RESOURCE_AUDIO_CAPTURE;
        Perm refused = new Perm(B, video, audio), allowed = new Perm(B, video, audio);
        // A video-and-audio request asks only for CAMERA; a denial denies the web request and
        // shows a toast.
        chrome(web).onPermissionRequest(refused);
        assertArrayEquals(new String[]{CAMERA}, asked(web));
        answer(web, PERMISSION_DENIED);
        assertTrue(refused.denied);
        assertEquals(app.getString(0x7f1100cd), ShadowToast.getTextOfLatestToast());
        chrome(web).onPermissionRequest(allowed);
        // A grant passes only the video resource back to the page.
        answer(web, PERMISSION_GRANTED);
        assertArrayEquals(new String[]{video}, allowed.granted);
        // A foreign origin and an audio-only request both end up denied without any permission
        // answer given.
        Perm other = new Perm("https://evil.example", video), mic = new Perm(B, audio);
        chrome(web).onPermissionRequest(other);
        chrome(web).onPermissionRequest(mic);
        assertTrue(other.denied && mic.denied);
    }

    @Test
    public void fullScreenVideoShownAndRemoved() {
        WebActivity web = launch();
        View video = new View(web);
        int[] hidden = {0};
        chrome(web).onShowCustomView(video, () -> hidden[0]++);
        // While one custom view is shown, a second one is refused at once: its hide callback runs
        // (+10) and the first view stays.
        chrome(web).onShowCustomView(new View(web), () -> hidden[0] += 10);
        assertEquals(1, web.fullScreenContainer.getChildCount());
        assertSame(video, web.fullScreenContainer.getChildAt(0));
        assertEquals(10, hidden[0]);
        // Hiding removes the view and calls the first view's callback (+1), so the total is 11.
        chrome(web).onHideCustomView();
        assertEquals(0, web.fullScreenContainer.getChildCount());
        assertEquals(11, hidden[0]);
    }

    @Test
    public void bridgeCommandsRunAndReply() throws Exception {
        WebActivity web = launch();
        ShadowActivity s = shadowOf(web);
        // copy puts the given text on the clipboard as the primary clip.
        page(web, "{'cmd':'copy','text':'MÃ-42'}");
        assertEquals("MÃ-42", web.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        // share wraps an ACTION_SEND intent in a chooser; its text is the text, a newline, then
        // the URL, and its subject is the title.
        page(web, "{'cmd':'share','title':'Deal','text':'Xem','url':'" + B + "/p/1'}");
        Intent send = s.getNextStartedActivity().getParcelableExtra(EXTRA_INTENT, Intent.class);
        assertEquals("Xem\n" + B + "/p/1", send.getStringExtra(EXTRA_TEXT));
        assertEquals("Deal", send.getStringExtra(EXTRA_SUBJECT));
        page(web, "{'cmd':'external','url':'https://zalo.me/123'}");
        assertEquals("https://zalo.me/123", s.getNextStartedActivity().getDataString());
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // save writes the decoded base64 to a new Downloads entry and adds an extension from the
        // MIME type, so ve becomes ve.pdf.
        shadowOf(web.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/1"), saved);
        page(web, "{'cmd':'save','name':'ve','mime':'application/pdf','b64':'SGVsbG8='}");
        assertEquals("Hello", saved.toString());
        assertEquals(app.getString(R.string.download_saved, "ve.pdf"), ShadowToast.getTextOfLatestToast());
        // Invalid base64 shows the download-failed toast instead.
        page(web, "{'cmd':'save','name':'x','b64':'***'}");
        assertEquals(app.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        page(web, "{'cmd':'print','title':'Hóa đơn'}");
        // A device command with session false leaves no stored device token.
        page(web, "{'cmd':'device','session':false,'device_token':'" + TOKEN + "'}");
        assertNull(AppSettings.getDeviceToken(web));
        // state without force evaluates nothing; with force it replies with a register event
        // carrying the device id.
        page(web, "{'cmd':'state'}");
        assertNull(shadowOf(web.webView).getLastEvaluatedJavascript());
        page(web, "{'cmd':'state','force':true}");
        assertEquals("register", reply(web).getString("ev"));
        assertEquals(AppSettings.getDeviceId(web), reply(web).getString("device_id"));
        // Malformed JSON is ignored; while the WebView is on a foreign origin, even a keyed close
        // command is ignored.
        page(web, "{not json");
        web.webView.loadUrl("https://evil.example/");
        page(web, "{'cmd':'close'}");
        assertFalse(web.isFinishing());
        JsReplyProxy proxy = new JsReplyProxy(m -> { });
        WebMessageCallback wm = new WebMessageCallback(web.bridge, 2);
        String scroll = "{\"cmd\":\"scroll\",\"inner\":true}";
        // Web messages count only from the site's origin and from the main frame; the accepted one
        // also stores its reply proxy on the bridge.
        wm.onPostMessage(web.webView, scroll, Uri.parse("https://evil.example"), true, proxy);
        wm.onPostMessage(web.webView, scroll, Uri.parse(B), false, proxy);
        assertFalse(web.innerScroll);
        wm.onPostMessage(web.webView, scroll, Uri.parse(B), true, proxy);
        assertTrue(web.innerScroll);
        assertSame(proxy, web.bridge.replyProxy);
        web.webView.loadUrl(B + "/");
        JsBridge b = (JsBridge) shadowOf(web.webView).getJavascriptInterface("QuadaroAppNative");
        // Page finish injects the bridge key into window.__quadaroKey so the site's own scripts
        // can sign messages.
        client(web).onPageFinished(web.webView, B + "/");
        assertTrue(shadowOf(web.webView).getLastEvaluatedJavascript().endsWith("window.__quadaroKey='" + b.key + "';"));
        b.postMessage("{\"cmd\":\"close\"}", null); // a foreign iframe on the shop's page has no key
        idle();
        assertFalse(web.isFinishing());
        page(web, "{'cmd':'close'}");
        assertTrue(web.isFinishing());
    }

    @Test
    public void realtimeSocketNotifiesInForeground() throws Exception {
        // The backend already holds one notification before the device registers, which is later
        // counted as seen rather than shown.
        serve();
        backend.push("Đơn #1", "cũ", "/orders/1");
        WebActivity web = launch();
        RealtimeManager m = RealtimeManager.getInstance(web);
        // The backend rejects an unknown device token, and the stored token is then cleared.
        page(web, "{'cmd':'device','session':true,'device_token':'" + "cd".repeat(32) + "'}");
        waitFor(() -> AppSettings.getDeviceToken(app) == null);
        backend.addDevice(TOKEN);
        page(web, "{'cmd':'device','session':true,'device_token':'" + TOKEN + "'}");
        // A valid token connects the socket and records the existing notification as last seen (id
        // 1) without showing it.
        waitFor(() -> m.socket != null && m.socket.connected() && prefs().getLong("last_notif_id", 0) == 1);
        assertEquals(0, nm().size());
        backend.push("Đơn #2", "mới", backend.baseUrl() + "/orders/2");
        waitFor(() -> nm().size() == 1);
        assertEquals("Đơn #2", title(2));
        // A repeated notify for an id already shown does not replace its title.
        for (Listener l : m.socket.listeners("notify")) l.call(new JSONObject("{\"id\":2,\"title\":\"lại\"}"));
        assertEquals("Đơn #2", title(2));
        Socket old = m.socket;
        // A TOKEN_INVALID connect error drops the socket, and after about 4 s a new socket
        // connects with the retry count reset to 0.
        for (Listener l : old.listeners(Socket.EVENT_CONNECT_ERROR)) l.call(new JSONObject("{\"message\":\"TOKEN_INVALID\"}"));
        idle();
        assertNull(m.socket);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor(() -> m.socket != null && m.socket != old && m.socket.connected() && m.retryCount == 0);
        Socket live = m.socket;
        // Pausing and stopping the only activity closes the socket, so without keep-alive the
        // connection lasts only while the app is in the foreground.
        screen.pause().stop();
        assertNull(m.socket);
        waitFor(() -> !live.connected());
    }

    @Test
    public void catchUpShowsFiveNewestMissed() {
        serve();
        backend.addDevice(TOKEN);
        AppSettings.setDeviceToken(app, TOKEN);
        for (int i = 1; i <= 3; i++) backend.push("n" + i, "b", "");
        // With no last id stored, the first catch-up only records the newest id (3) and shows
        // nothing.
        RealtimeManager.fetchMissedNotifications(app);
        assertEquals(3, prefs().getLong("last_notif_id", 0));
        assertEquals(0, nm().size());
        for (int i = 4; i <= 10; i++) backend.push("n" + i, "b", "");
        // Seven new items (4 to 10) arrive, but only the five newest (6 to 10) are shown, and 10
        // becomes the last seen id.
        RealtimeManager.fetchMissedNotifications(app);
        assertEquals(10, prefs().getLong("last_notif_id", 0));
        assertEquals(5, nm().size());
        for (int id = 6; id <= 10; id++) assertEquals("n" + id, title(id));
    }

    @Test
    public void notificationTapOpensItsPage() throws Exception {
        WebActivity web = launch();
        RealtimeManager.showNotification(app, new JSONObject("{\"id\":7,\"title\":\"Đơn mới\",\"url\":\"" + B + "/orders/7\"}"));
        // Tapping the notification starts WebActivity with its URL, and both a new activity and
        // the running one (through newIntent) load it.
        nm().getNotification(7).contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        ActivityController<WebActivity> running = screen;
        assertEquals(B + "/orders/7", loaded(open(open)));
        running.newIntent(open);
        assertEquals(B + "/orders/7", loaded(web));
    }

    /**
     * Each call builds a fresh settings screen, so the switch state it returns reflects the stored
     * preference; the switch is the first child of the content view.
     */
    Switch keepAliveSwitch() {
        Intent settings = new Intent(ACTION_APPLICATION_PREFERENCES).setPackage(app.getPackageName());
        assertEquals(SettingsActivity.class.getName(), app.getPackageManager().resolveActivity(settings, 0).activityInfo.name);
        Activity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        return (Switch) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void keepAliveSwitchRunsServiceThatKeepsSocketInBackground() throws Exception {
        serve();
        backend.addDevice(TOKEN);
        AppSettings.setDeviceToken(app, TOKEN);
        RealtimeManager m = RealtimeManager.getInstance(app);
        // Starting the manager alone starts no service; only the keep-alive switch does.
        m.start();
        assertNull(shadowOf(app).getNextStartedService());
        Switch keepAlive = keepAliveSwitch();
        assertEquals(app.getString(R.string.keep_alive), keepAlive.getText().toString());
        assertFalse(keepAlive.isChecked());
        // Turning the switch on stores keep_alive and starts RealtimeService.
        keepAlive.performClick();
        assertTrue(prefs().getBoolean("keep_alive", false) && keepAliveSwitch().isChecked());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(RealtimeService.class.getName(), start.getComponent().getClassName());
        ServiceController<RealtimeService> sc = Robolectric.buildService(RealtimeService.class, start).create().startCommand(0, 1);
        ShadowService ss = shadowOf(sc.get());
        Notification n = ss.getLastForegroundNotification();
        // The service goes to the foreground with an ongoing notification, and tapping it opens
        // MainActivity using the same request code as the notification id.
        assertEquals(11521, ss.getLastForegroundNotificationId());
        assertEquals("quadaro_ket_noi", n.getChannelId());
        assertNotEquals(0, n.flags & Notification.FLAG_ONGOING_EVENT);
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(11521, shadowOf(n.contentIntent).getRequestCode());
        waitFor(() -> m.socket != null && m.socket.connected());
        assertNull(shadowOf(app).getNextStartedService());
        // The socket connects even though no activity has started, because the service keeps it
        // alive.
        assertEquals(0, ProcessLifecycleOwner.get().started);
        // Turning the switch off stops the service; destroying the service closes the socket.
        keepAlive.performClick();
        assertEquals(RealtimeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        sc.destroy();
        idle();
        assertNull(m.socket);
        // A service started while keep_alive is off, or while keep_alive is on but no device token
        // is stored, stops itself.
        assertTrue(shadowOf(Robolectric.buildService(RealtimeService.class).create().startCommand(0, 2).get()).isStoppedBySelf());
        prefs().edit().putBoolean("keep_alive", true).remove("device_token").commit();
        assertTrue(shadowOf(Robolectric.buildService(RealtimeService.class).create().startCommand(0, 3).get()).isStoppedBySelf());
    }

    @Test
    public void catchUpJobAndBootReceiver() throws Exception {
        WebActivity web = launch();
        // Launching schedules a persisted periodic job every 15 minutes, run by CatchUpWorker.
        JobInfo job = web.getSystemService(JobScheduler.class).getPendingJob(11522);
        assertEquals(CatchUpWorker.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic() && job.isPersisted() && job.getIntervalMillis() == 15 * 60_000L);
        CatchUpWorker worker = Robolectric.buildService(CatchUpWorker.class).create().get();
        JobParameters params = new JobParameters(null, null, 11522, null, null, null, 0, false, false, false, null, null, null);
        // With no device token, onStartJob returns false because there is no work to do.
        assertFalse(worker.onStartJob(params));
        serve();
        backend.addDevice(TOKEN);
        AppSettings.setDeviceToken(app, TOKEN);
        prefs().edit().putLong("last_notif_id", 1).commit();
        backend.push("n1", "b", "");
        backend.push("n2", "b", "");
        // With a token and last id 1, the job returns true, fetches in the background and finishes
        // after showing only n2.
        assertTrue(worker.onStartJob(params));
        waitFor(() -> shadowOf(worker).getIsJobFinished());
        assertEquals(1, nm().size());
        assertEquals("n2", title(2));
        // A boot broadcast starts RealtimeService only when keep_alive is on.
        app.sendBroadcast(new Intent(ACTION_BOOT_COMPLETED));
        idle();
        assertNull(shadowOf(app).getNextStartedService());
        prefs().edit().putBoolean("keep_alive", true).commit();
        app.sendBroadcast(new Intent(ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(RealtimeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
