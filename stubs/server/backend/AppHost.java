// Stand-in for the device that hosts the app: runs the shop's backend stand-in and drives the app under Robolectric from input lines,
// playing the WebView engine's page-load callbacks, the Downloads storage, the app's services and the notification shade.
package backend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Switch;

import app.realtime.JsBridge;
import online.quadaro.quadaro_app.MainActivity;
import online.quadaro.quadaro_app.web.WebActivity;
import settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AppHost {
    private static final List<Map.Entry<String, ByteArrayOutputStream>> downloads = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private List<Notification> shade = new ArrayList<>();
    private Application app;
    private ActivityController<WebActivity> web;
    private final Map<WebView, String> loaded = new HashMap<>();
    private String screen = "", script;
    private int toasts, saved, startId;

    @Test
    public void run() throws Exception {
        ShopBackend backend = new ShopBackend().start();
        app = RuntimeEnvironment.getApplication();
        AppSettings.getPrefs(app).edit().putString(AppSettings.KEY_BASE_URL, backend.baseUrl()).commit();
        Robolectric.buildContentProvider(Downloads.class).create(MediaStore.AUTHORITY);
        System.out.println("backend " + backend.baseUrl());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        Intent first = shadowOf(app).getNextStartedActivity();
        System.out.println("launcher -> " + first);
        web = Robolectric.buildActivity(WebActivity.class, first).setup();
        report();
        String in = System.getProperty("host.input");
        try (BufferedReader reader = new BufferedReader(in != null ? new FileReader(in) : new InputStreamReader(System.in))) {
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                String arg = line.indexOf(' ') > 0 ? line.substring(line.indexOf(' ') + 1) : "";
                if (line.startsWith("{")) {
                    Matcher token = Pattern.compile("\"device_token\"\\s*:\\s*\"([0-9a-f]{64})\"").matcher(line);
                    if (token.find()) backend.addDevice(token.group(1));
                    Object bridge = shadowOf(webView()).getJavascriptInterface("QuadaroAppNative");
                    JsBridge jsBridge = bridge instanceof JsBridge ? (JsBridge) bridge : new JsBridge(web.get().bridge);
                    jsBridge.postMessage(line, jsBridge.key); // as web_bridge.js sends it, with the key injected into the page
                } else if (line.equals("back")) web.get().onBackPressed();
                else if (line.startsWith("open ")) web.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(arg)));
                else if (line.startsWith("push ")) {
                    String[] p = (arg + "||").split("\\|", -1);
                    System.out.println("  server notify id=" + backend.push(p[0], p[1], p[2]));
                } else if (line.startsWith("wait ")) {
                    for (long end = System.currentTimeMillis() + Long.parseLong(arg); System.currentTimeMillis() < end; ) {
                        Thread.sleep(25);
                        // The main looper runs only in these 25 ms idle steps, not continuously as
                        // it would on a device.
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
                        report();
                    }
                } else if (line.startsWith("keep_alive ")) {
                    Intent open = new Intent(Intent.ACTION_APPLICATION_PREFERENCES).setPackage(app.getPackageName());
                    ActivityInfo target = app.getPackageManager().resolveActivity(open, 0).activityInfo;
                    ActivityController<? extends Activity> settings = Robolectric.buildActivity(
                            Class.forName(target.name).asSubclass(Activity.class), open.setClassName(target.packageName, target.name)).setup();
                    Switch keepAlive = (Switch) ((ViewGroup) settings.get().findViewById(android.R.id.content)).getChildAt(0);
                    if (keepAlive.isChecked() != arg.equals("on")) keepAlive.performClick();
                    System.out.println("  settings " + target.name + ": " + keepAlive.getText() + " = " + (keepAlive.isChecked() ? "on" : "off"));
                    settings.pause().stop().destroy();
                } else if (line.equals("tap")) {
                    if (shade.isEmpty()) System.out.println("  no notification");
                    else {
                        // This sends the newest notification's content intent without removing
                        // that notification, even where Android would auto-cancel it on tap.
                        shade.get(shade.size() - 1).contentIntent.send();
                        deliver(shadowOf(app).getNextStartedActivity());
                    }
                } else if (line.equals("quit")) break;
                else System.out.println("  ? commands: {json} | back | open <url> | push <title>|<body>|<url> | tap | keep_alive on|off | wait <ms> | quit");
                report();
            }
        }
        web.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("server saw " + backend.requests);
        backend.stop();
    }

    private WebView webView() { return web.get().webView; }

    /** Hands an activity intent to the app as the system would: WebActivity is singleTop, MainActivity passes its intent on. */
    private void deliver(Intent i) throws Exception {
        System.out.println("  opened: " + i + (i.getExtras() != null ? " " + i.getExtras() : ""));
        if (i.getComponent().getClassName().equals(MainActivity.class.getName())) {
            Robolectric.buildActivity(MainActivity.class, i).setup();
            deliver(shadowOf(app).getNextStartedActivity());
        } else if (!web.get().isFinishing()) web.newIntent(i);
        else {
            web.pause().stop().destroy();
            web = Robolectric.buildActivity(WebActivity.class, i).setup();
        }
    }

    /** Runs the services the app starts and stops: create and start-command on start, destroy on stop. */
    private boolean runServices() throws Exception {
        boolean changed = false;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; changed = true) {
            System.out.println("  started service: " + i);
            String name = i.getComponent().getClassName();
            ServiceController<? extends Service> s = services.get(name);
            if (s == null) services.put(name, s = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i).create());
            // startId counts across all services here, and the flags are always 0, whereas Android
            // numbers start requests per service.
            s.withIntent(i).startCommand(0, ++startId);
        }
        List<String> stopped = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) stopped.add(i.getComponent().getClassName());
        for (String name : services.keySet()) if (shadowOf(services.get(name).get()).isStoppedBySelf()) stopped.add(name);
        for (String name : stopped)
            if (services.containsKey(name)) {
                System.out.println("  stopped service: " + name);
                // The service is destroyed here even if a client is still bound to it, whereas
                // Android destroys it only after no client stays bound.
                services.remove(name).destroy();
            }
        return changed || !stopped.isEmpty();
    }

    private void report() throws Exception {
        do shadowOf(Looper.getMainLooper()).idle(); while (runServices());
        WebActivity a = web.get();
        ShadowWebView sw = shadowOf(webView());
        String url = sw.getLastLoadedUrl();
        if (url != null && !url.equals(loaded.get(webView())) && sw.getWebViewClient() != null) {
            loaded.put(webView(), url);
            System.out.println("  page loaded: " + url);
            // Each new URL gets onPageStarted, a single progress report at 100 and onPageFinished
            // at once, whereas a real WebView loads the page and reports these as it goes.
            sw.getWebViewClient().onPageStarted(webView(), url, null);
            if (sw.getWebChromeClient() != null) sw.getWebChromeClient().onProgressChanged(webView(), 100);
            sw.getWebViewClient().onPageFinished(webView(), url);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String now = "  screen url=" + url + " placeholder=" + shown(a.placeholderView) + " error_view=" + shown(a.errorView)
                + " progress=" + shown(a.progressBar) + (a.isFinishing() ? " finishing" : "");
        if (!now.equals(screen)) System.out.println(screen = now);
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
            System.out.println("  started activity: " + i + (i.getExtras() != null ? " " + i.getExtras() : ""));
        List<Notification> active = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications(), kept = new ArrayList<>();
        for (Notification n : shade)
            if (active.contains(n)) kept.add(n);
            else System.out.println("  notification gone: " + n.extras.getCharSequence(Notification.EXTRA_TITLE));
        for (Notification n : active)
            if (!kept.contains(n)) {
                kept.add(n);
                System.out.println("  notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        shade = kept;
        for (; saved < downloads.size(); saved++)
            System.out.println("  saved to Downloads: " + downloads.get(saved).getKey() + ", " + downloads.get(saved).getValue().size() + " bytes");
        String js = sw.getLastEvaluatedJavascript();
        if (js != null && !js.equals(script)) {
            String line = (script = js).replaceAll("\\s+", " ");
            System.out.println("  js to page: " + (line.length() > 200 ? line.substring(0, 200) + "..." : line));
        }
    }

    /** The device's Downloads storage: each MediaStore insert gets a new item whose bytes the host keeps. */
    public static class Downloads extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override public Uri insert(Uri uri, ContentValues values) {
            // Item ids count from 1 in insert order, the bytes stay in memory, and only
            // DISPLAY_NAME is kept from the values.
            Uri item = ContentUris.withAppendedId(uri, downloads.size() + 1);
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            shadowOf(getContext().getContentResolver()).registerOutputStream(item, file);
            downloads.add(new SimpleEntry<>(values.getAsString(MediaStore.Downloads.DISPLAY_NAME), file));
            return item;
        }

        /**
         * These do nothing here, whereas MediaStore serves and changes the rows it has inserted.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static String shown(View v) { return v == null ? "none" : v.getVisibility() == View.VISIBLE ? "shown" : "hidden"; }
}
