// Stand-in for the device that hosts the app: runs the shop's backend stand-in and drives the app under Robolectric from input lines.
package backend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import app.realtime.JsBridge;
import app.realtime.RealtimeManager;
import online.quadaro.quadaro_app.MainActivity;
import online.quadaro.quadaro_app.web.WebActivity;
import settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AppHost {
    private final Set<Notification> posted = Collections.newSetFromMap(new IdentityHashMap<>());
    private Application app;
    private ActivityController<WebActivity> web;
    private String screen = "", script, loaded;
    private int toasts;

    @Test
    public void run() throws Exception {
        ShopBackend backend = new ShopBackend().start();
        app = RuntimeEnvironment.getApplication();
        AppSettings.getPrefs(app).edit().putString(AppSettings.KEY_BASE_URL, backend.baseUrl()).commit();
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
                    (bridge instanceof JsBridge ? (JsBridge) bridge : new JsBridge(web.get().bridge)).postMessage(line);
                } else if (line.equals("back")) web.get().onBackPressed();
                else if (line.startsWith("open ")) web.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(arg)));
                else if (line.startsWith("push ")) {
                    String[] p = (arg + "||").split("\\|", -1);
                    System.out.println("  server notify id=" + backend.push(p[0], p[1], p[2]));
                } else if (line.startsWith("wait ")) {
                    for (long end = System.currentTimeMillis() + Long.parseLong(arg); System.currentTimeMillis() < end; ) {
                        Thread.sleep(25);
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
                        report();
                    }
                } else if (line.startsWith("keep_alive ")) {
                    AppSettings.getPrefs(app).edit().putBoolean(AppSettings.KEY_KEEP_ALIVE, arg.equals("on")).apply();
                    RealtimeManager.getInstance(app).updateConnection();
                } else if (line.equals("quit")) break;
                else System.out.println("  ? commands: {json} | back | open <url> | push <title>|<body>|<url> | keep_alive on|off | wait <ms> | quit");
                report();
            }
        }
        web.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("server saw " + backend.requests);
        backend.stop();
    }

    private WebView webView() { return web.get().webView; }

    private void report() {
        shadowOf(Looper.getMainLooper()).idle();
        WebActivity a = web.get();
        ShadowWebView sw = shadowOf(webView());
        String url = sw.getLastLoadedUrl();
        if (url != null && !url.equals(loaded) && sw.getWebViewClient() != null) {
            loaded = url;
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
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) System.out.println("  started service: " + i);
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications())
            if (posted.add(n)) System.out.println("  notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        String js = sw.getLastEvaluatedJavascript();
        if (js != null && !js.equals(script)) {
            String line = (script = js).replaceAll("\\s+", " ");
            System.out.println("  js to page: " + (line.length() > 200 ? line.substring(0, 200) + "..." : line));
        }
    }

    private static String shown(View v) { return v == null ? "none" : v.getVisibility() == View.VISIBLE ? "shown" : "hidden"; }
}
