/*
 * Hosts the web front end in one WebView and links it to native features. onCreate registers the
 * file-chooser and permission launchers, configures settings and cookies, and loads a bridge
 * script from assets. It exposes a WebCommandHandler to allowed origins through a web message
 * listener or, failing that, a keyed JavaScript interface. It then starts RealtimeManager and
 * loads the page chosen from the intent. shouldOverrideUrl keeps allowed web pages inside and
 * passes other targets to openExternally or the system. filePathCallback and cameraUri carry a
 * pending upload into onFileChooserResult, and permissionCallback holds the single pending
 * permission request.
 */
package online.quadaro.quadaro_app.web;

import messaging.WebMessageCallback;

import app.realtime.BooleanNoopConsumer;
import app.realtime.DispatchTask;
import realtime.DownloadPermissionCallback;
import app.realtime.DownloadStartListener;
import app.realtime.JsBridge;
import app.realtime.RealtimeManager;
import app.realtime.WebActivityBackCallback;
import app.realtime.WebActivityChromeClient;
import app.realtime.WebActivityViewClient;
import app.realtime.WebCallbackListener;
import app.realtime.WebClickListener;
import app.realtime.WebCommandHandler;

import compat.SharedFileProvider;

import webkitsupport.FeatureFlags;
import webkitsupport.MessageListenerWrapper;
import webkitsupport.ProviderAdapter;

import webcompat.WebViewSupport;

import boundary.BoundaryHelper;
import boundary.WebMessageListenerAdapter;

import settings.AppSettings;

import tabs.TabIntentBuilder;
import tablaunch.TabsIntent;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.webkit.WebViewFeature;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import results.ResultLauncher;

import base.BaseActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import online.quadaro.quadaro_app.R;

import org.json.JSONObject;

import org.chromium.support_lib_boundary.ScriptHandlerBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

public class WebActivity extends BaseActivity {
    public WebView webView;
    public FrameLayout fullScreenContainer;
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public SwipeRefreshLayout swipeRefresh;
    public LinearProgressIndicator progressBar;
    public View placeholderView;
    public View errorView;
    public WebCommandHandler bridge;
    public boolean errorShown;
    public String currentUrl;
    public boolean innerScroll;
    public boolean firstPageLoaded;
    /**
     * openFileChooser sets this to the cache file the camera writes into, or null when no capture
     * intent could be built. onFileChooserResult falls back to it when the result intent carries
     * no URI.
     */
    public Uri cameraUri;
    /**
     * onFileChooserResult reads and clears this before answering, so each callback gets at most
     * one value.
     */
    public ValueCallback<Uri[]> filePathCallback;

    public ResultLauncher fileChooserLauncher;
    public ResultLauncher permissionLauncher;
    /**
     * Only one request can be pending. A newer call to requestPermissions first answers the
     * previous callback with false and then replaces it.
     */
    public Consumer permissionCallback;  // nhận true khi mọi quyền đều đã được cấp

    /**
     * Builds a picker intent from the page's file-input parameters, optionally adds a camera
     * capture into a cache file, and launches it with fileChooserLauncher. The outcome comes back
     * through onFileChooserResult.
     */
    public static void openFileChooser(WebActivity activity, WebChromeClient.FileChooserParams params, boolean allowCamera) {
        Intent content;
        try {
            // createIntent may throw. The fallback is a GET_CONTENT intent for any openable file
            // type.
            content = params.createIntent();
        } catch (Exception e) {
            content = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType("*/*")
                    .addCategory(Intent.CATEGORY_OPENABLE);
        }
        if (params.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
            content.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        List<String> exactMimes = new ArrayList<>();
        String[] acceptTypes = params.getAcceptTypes();
        if (acceptTypes != null) {
            for (String type : acceptTypes) {
                // An accept entry may itself hold several comma-separated types. Entries starting
                // with "." are turned into MIME types through MimeTypeMap, and extensions it
                // doesn't know are dropped. Other entries are kept as written.
                for (String piece : type.split(",")) {
                    String trimmed = piece.trim();
                    if (trimmed.isEmpty()) continue;
                    if (trimmed.startsWith(".")) {
                        String mime = MimeTypeMap.getSingleton()
                                .getMimeTypeFromExtension(trimmed.substring(1).toLowerCase());
                        if (mime != null) exactMimes.add(mime);
                    } else {
                        exactMimes.add(trimmed);
                    }
                }
            }
        }
        if (exactMimes.size() > 1) {
            content.setType("*/*");
            content.putExtra(Intent.EXTRA_MIME_TYPES, exactMimes.toArray(new String[0]));
        } else if (exactMimes.size() == 1) {
            content.setType(exactMimes.get(0));
        }
        // Reset first so that a URI from an earlier chooser is not returned when no camera file is
        // made this time.
        activity.cameraUri = null;
        Intent capture = null;
        if (allowCamera) {
            try {
                // The photo goes under cache/camera with a timestamped name. onFileChooserResult
                // looks for it in the same directory by the URI's last path segment, so the two
                // paths must stay in step. The authority must match a FileProvider registered for
                // it.
                File cameraDir = new File(activity.getCacheDir(), "camera");
                cameraDir.mkdirs();
                File photo = new File(cameraDir, "anh-" + System.currentTimeMillis() + ".jpg");
                activity.cameraUri = SharedFileProvider.getUriForFile(activity,
                        activity.getPackageName() + ".webfiles", photo);
                capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT, activity.cameraUri)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } catch (Exception ignored) {
                activity.cameraUri = null;
            }
        }
        // Khi trang đòi chụp ảnh (capture), mở thẳng camera. Nếu không thì đưa camera vào
        // bộ chọn dùng chung cùng với thư viện/tệp.
        Intent chooser = (capture != null && params.isCaptureEnabled())
                ? capture
                : Intent.createChooser(content, activity.getString(R.string.choose_file));
        // When the camera is not opened directly, it is added as an extra entry in the chooser
        // next to the gallery and file pickers.
        if (chooser != capture && capture != null) {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{capture});
        }
        try {
            // If launching fails, the pending callback is answered with null right away, so the
            // page does not wait forever for an upload.
            activity.fileChooserLauncher.launch(chooser);
        } catch (Exception e) {
            activity.onFileChooserResult(null, RESULT_CANCELED);
        }
    }

    /**
     * Asks only for permissions not yet granted. If none are missing, the callback gets true
     * synchronously and nothing is launched. This overloads the framework method by taking a
     * Consumer instead of a request code.
     */
    public final void requestPermissions(String[] permissions, Consumer callback) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        if (missing.isEmpty()) {
            callback.accept(true);
            return;
        }
        if (permissionCallback != null) permissionCallback.accept(false);  // hủy callback cũ
        permissionCallback = callback;
        permissionLauncher.launch(missing.toArray(new String[0]));
    }

    /**
     * Only http and https URLs are handled; anything else returns without effect. The name is
     * either the page's suggestion passed through sanitizeFileName, or what URLUtil.guessFileName
     * derives from the URL, Content-Disposition and MIME type.
     */
    public final void downloadFile(String url, String contentDisposition, String mimeType, String suggestedName) {
        if (url == null || (!url.startsWith("http://") && !url.startsWith("https://"))) return;
        String fileName;
        if (suggestedName != null && !suggestedName.isEmpty()) {
            // tên tệp do trang gợi ý, được làm sạch trước khi dùng
            fileName = WebCommandHandler.sanitizeFileName(suggestedName, mimeType == null ? "" : mimeType);
        } else {
            fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        }

        // Below API 29, saving into the public Downloads folder needs WRITE_EXTERNAL_STORAGE. The
        // download stops here and the request is handed to DownloadPermissionCallback with all
        // four arguments.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new DownloadPermissionCallback(this, url, contentDisposition, mimeType, suggestedName));
            return;
        }

        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // The page's cookies and the WebView's user agent are copied, so DownloadManager sends
            // the same session as the page.
            String cookies = CookieManager.getInstance().getCookie(url);
            if (cookies != null) request.addRequestHeader("Cookie", cookies);
            request.addRequestHeader("User-Agent", webView.getSettings().getUserAgentString());
            if (mimeType != null && !mimeType.isEmpty()) request.setMimeType(mimeType);
            request.setTitle(fileName);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
            Toast.makeText(this, getString(R.string.downloading, fileName), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // If building or enqueueing the request fails in any way, the URL is opened outside
            // the app instead.
            openExternally(Uri.parse(url));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Runs before every AppSettings lookup made below, such as the app version and the base
        // URL.
        AppSettings.initialize(this);

        fullScreenContainer = findViewById(R.id.full_screen_container);
        webView = findViewById(R.id.web_view);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        progressBar = findViewById(R.id.progress);
        placeholderView = findViewById(R.id.placeholder);
        errorView = findViewById(R.id.error_view);
        findViewById(R.id.btn_retry).setOnClickListener(new WebClickListener(this, 0));
        findViewById(R.id.btn_browser).setOnClickListener(new WebClickListener(this, 1));

        // Both launchers are registered here in onCreate, because the Activity Result API rejects
        // registration once the activity has started.
        fileChooserLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new WebCallbackListener(this, 0));
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                new WebCallbackListener(this, 1));

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(true);
        // Blocks http subresources on https pages.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setTextZoom(100);
        // The version token is appended to the default user agent. Downloads copy this string, so
        // they carry it too.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " QuadaroApp/" + AppSettings.getAppVersion(this));

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies are off by default on current WebView versions, so they are enabled
        // here explicitly for this view.
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        bridge = new WebCommandHandler(this, webView);
        // Đọc script cầu nối từ assets; lỗi thì dùng chuỗi rỗng
        Context context = bridge.activity;
        String script;
        // The buffer is sized from available(). The loop stops once the buffer is full or read
        // returns no bytes, and only the bytes actually read are decoded as UTF-8.
        try (InputStream stream = context.getAssets().open("web_bridge.js")) {
            int available = stream.available();
            byte[] bytes = new byte[available];
            int offset = 0;
            while (offset < available) {
                int read = stream.read(bytes, offset, available - offset);
                if (read <= 0) break;
                offset += read;
            }
            script = new String(bytes, 0, offset, StandardCharsets.UTF_8);
        } catch (Exception e) {
            script = "";
        }
        bridge.script = script;

        // Chỉ origin của app (kèm bản www.) mới được dùng cầu nối
        String base = AppSettings.getBaseUrl(context);
        Uri baseUri = Uri.parse(base);
        Set<String> allowed = new HashSet<>(Collections.singleton(base));
        if (baseUri.getHost() != null && baseUri.getHost().contains(".") && !baseUri.getHost().startsWith("www.")) {
            allowed.add(baseUri.getScheme() + "://www." + baseUri.getHost()
                    + (baseUri.getPort() > 0 ? ":" + baseUri.getPort() : ""));
        }
        // The two exposure paths are exclusive. webMessageListenerEnabled tells the bridge which
        // one is in use.
        boolean webMessageSupported = WebViewFeature.isFeatureSupported("WEB_MESSAGE_LISTENER");
        WebView bridgeView = bridge.webView;
        if (webMessageSupported) {
            bridge.webMessageListenerEnabled = true;
            WebMessageCallback callback = new WebMessageCallback(bridge, 2);
            // This second check is made against the support-library boundary. If it fails, the
            // exception escapes onCreate.
            if (!FeatureFlags.webMessageListener.isSupported()) {
                throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
            }
            ProviderAdapter provider = WebViewSupport.getProvider(bridgeView);
            String[] origins = allowed.toArray(new String[0]);
            WebViewProviderBoundaryInterface boundary = provider.boundary;
            MessageListenerWrapper wrapper = new MessageListenerWrapper(callback, 0);
            // Pages whose origin is in the list get a JavaScript object under the registered name.
            // Frames on other origins do not get it.
            boundary.addWebMessageListener("QuadaroApp", origins, new WebMessageListenerAdapter(wrapper));
        } else {
            // addJavascriptInterface lộ đối tượng cho mọi khung và origin: chỉ script cầu nối (tiêm vào trang được phép) mang khóa
            JsBridge jsBridge = new JsBridge(bridge);
            // The key is appended before the document-start registration below reads
            // bridge.script, so the injected copy includes it.
            bridge.script += "\nwindow.__quadaroKey='" + jsBridge.key + "';";
            bridgeView.addJavascriptInterface(jsBridge, "QuadaroAppNative");
        }
        // Uses the same allowed origins as the message listener. The returned handler is cast and
        // then not kept.
        if (WebViewFeature.isFeatureSupported("DOCUMENT_START_SCRIPT")) {
            // Tiêm script cầu nối ngay khi tài liệu bắt đầu tải, chỉ cho các origin được phép
            bridge.documentStartScriptEnabled = true;
            String bridgeScript = bridge.script;
            if (!FeatureFlags.documentStartScript.isSupported()) {
                throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
            }
            ProviderAdapter provider = WebViewSupport.getProvider(bridgeView);
            String[] origins = allowed.toArray(new String[0]);
            BoundaryHelper.castToInterface(ScriptHandlerBoundaryInterface.class,
                    provider.boundary.addDocumentStartJavaScript(bridgeScript, origins));
        }
        webView.setWebViewClient(new WebActivityViewClient(this, 0));
        webView.setWebChromeClient(new WebActivityChromeClient(this, 0));
        webView.setDownloadListener(new DownloadStartListener(this));

        swipeRefresh.setColorSchemeResources(R.color.brand);
        swipeRefresh.setOnChildScrollUpCallback(new WebCallbackListener(this, 2));
        swipeRefresh.setOnRefreshListener(new WebCallbackListener(this, 3));

        getOnBackPressedDispatcher().addCallback(this, new WebActivityBackCallback(this));

        // Started on every creation. RealtimeManager is obtained as a shared instance, not owned
        // by this activity.
        RealtimeManager.getInstance(this).start();
        // Notification permission is a runtime permission only from API 33. Its result is ignored
        // through BooleanNoopConsumer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, new BooleanNoopConsumer());
        }

        // restoreState returns null when the bundle holds no WebView state. In that case the
        // intent decides what to load, with the base URL as the default.
        if (savedInstanceState != null && webView.restoreState(savedInstanceState) != null) {
            placeholderView.setVisibility(View.GONE);
        } else {
            loadFromIntent(getIntent(), true);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        loadFromIntent(intent, false);
    }

    /**
     * Flushing on pause writes cookies set since the last flush to storage before the process may
     * be killed in the background.
     */
    @Override public final void onPause() { CookieManager.getInstance().flush(); webView.onPause(); super.onPause(); }
    @Override public final void onResume() { super.onResume(); webView.onResume(); }
    @Override public final void onSaveInstanceState(Bundle outState) { super.onSaveInstanceState(outState); webView.saveState(outState); }
    @Override public final void onDestroy() { webView.destroy(); super.onDestroy(); }

    /** Trả kết quả của bộ chọn tệp (ảnh/tệp/chụp ảnh) về callback đang chờ của WebView. */
    public final void onFileChooserResult(Intent data, int resultCode) {
        // Cleared before any check, so a second result arriving cannot reach the same callback.
        ValueCallback<Uri[]> c = filePathCallback;
        filePathCallback = null;
        if (c == null) return;
        Uri[] result = null;
        if (resultCode == RESULT_OK) {
            // Order of preference: multi-select ClipData, then the single data URI, then the
            // camera file if it exists and is non-empty (File.length is 0 for a missing file). A
            // cancelled or empty result sends null, which the WebView treats as cancellation.
            if (data != null && data.getClipData() != null) {
                // Có thể chọn nhiều tệp — lấy đủ tất cả
                ClipData clip = data.getClipData();
                result = new Uri[clip.getItemCount()];
                for (int i = 0; i < clip.getItemCount(); i++) {
                    result[i] = clip.getItemAt(i).getUri();
                }
            } else if (data != null && data.getData() != null) {
                result = new Uri[]{data.getData()};
            } else if (cameraUri != null && new File(new File(getCacheDir(), "camera"),
                    cameraUri.getLastPathSegment() == null ? "" : cameraUri.getLastPathSegment()).length() > 0) {
                result = new Uri[]{cameraUri};
            }
        }
        c.onReceiveValue(result);
    }

    /**
     * Order of preference: an allowed "url" extra, then a "quadaro" scheme link with a token, then
     * an allowed data URI.
     */
    public final void loadFromIntent(Intent intent, boolean allowDefault) {
        String url = intent == null ? null : intent.getStringExtra("url");
        Uri data = intent == null ? null : intent.getData();
        if (url != null && AppSettings.isAllowedUrl(this, Uri.parse(url))) {
            // extra "url" nằm trong miền được phép: dùng nguyên
        } else if (data != null && "quadaro".equals(data.getScheme())) {
            // The token must be exactly 64 lowercase hex characters, or the link yields no URL. A
            // valid token is placed into base + "/app/open?t=" unchanged.
            String token = data.getQueryParameter("t");
            url = token != null && token.matches("[a-f0-9]{64}")
                    ? AppSettings.getBaseUrl(this) + "/app/open?t=" + token : null;
        } else if (data != null && AppSettings.isAllowedUrl(this, data)) {
            url = data.toString();
        } else {
            url = null;
        }
        // Only the first load falls back to base + "/".
        if (url == null && allowDefault) url = AppSettings.getBaseUrl(this).concat("/");
        if (url != null) {
            // forceRegister is set for any URL containing "/app/open", including the token links
            // built above.
            if (url.contains("/app/open")) bridge.forceRegister = true;
            webView.loadUrl(url);
        }
    }

    /** Mở URL bằng ứng dụng phù hợp (Zalo, Facebook, trình duyệt, ...). */
    public final void openExternally(Uri uri) {
        // Null URIs and URIs without a scheme are ignored.
        if (uri == null || uri.getScheme() == null) return;
        // Liên kết mạng xã hội/thương mại điện tử/bản đồ: thử mở thẳng ứng dụng gốc trước,
        // không có ứng dụng thì rơi xuống Custom Tabs bên dưới.
        String host = uri.getHost() == null ? "" : uri.getHost();
        // Suffix matching also accepts subdomains of the listed hosts. One short host must match
        // exactly, and the maps host counts only when the path starts with "/maps".
        boolean nativeAppHost = host.endsWith("zalo.me") || host.endsWith("facebook.com")
                || host.endsWith("fb.com") || host.endsWith("m.me")
                || host.endsWith("youtube.com") || host.equals("youtu.be")
                || host.endsWith("t.me") || host.endsWith("tiktok.com")
                || (host.endsWith("shopee.vn") || host.endsWith("lazada.vn"))
                || (host.endsWith("google.com") && uri.getPath() != null
                        && uri.getPath().startsWith("/maps"));
        if (nativeAppHost) {
            try {
                Intent native_ = new Intent(Intent.ACTION_VIEW, uri);
                native_.addCategory(Intent.CATEGORY_BROWSABLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // With this flag, a link that only browsers could handle throws
                    // ActivityNotFoundException, which sends it on to Custom Tabs. Below API 30
                    // the flag is not set, so a browser may take it.
                    native_.addFlags(Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER);  // chỉ mở ứng dụng không phải trình duyệt
                }
                startActivity(native_);
                return;
            } catch (ActivityNotFoundException ignored) {
                // Không có ứng dụng → rơi xuống Custom Tabs bên dưới.
            }
        }
        try {
            TabIntentBuilder builder = new TabIntentBuilder();
            builder.intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
            Bundle defaults = new Bundle();
            // ORing with 0xFF000000 sets the alpha byte to 0xFF, so the toolbar color is fully
            // opaque.
            defaults.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", getColor(R.color.tab_toolbar) | 0xFF000000);
            builder.colorScheme = defaults;
            TabsIntent custom = builder.build();
            Intent tabIntent = custom.intent;
            tabIntent.setData(uri);
            startActivity(tabIntent, custom.options);
        } catch (Exception e) {
            // Fallback chain: Custom Tabs, then a plain VIEW intent, then a toast if nothing can
            // open the URI.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception e2) {
                Toast.makeText(this, R.string.no_app, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returning true stops the WebView from loading the URI itself. http and https navigations
     * without a user gesture always return false and stay in the WebView.
     */
    public final boolean shouldOverrideUrl(boolean userGesture, Uri uri) {
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        if (scheme.equals("http") || scheme.equals("https")) {
            if (userGesture) {
                if (!AppSettings.isAllowedUrl(this, uri)) {
                    // Ngoài miền được phép: mở bên ngoài WebView
                    openExternally(uri);
                    return true;
                }
                // Matches the exact path. Example: the message {"ev":"oauth","url":"<full url>"}
                // is posted as a DispatchTask to the handler's main thread. If building the JSON
                // fails, the URL is opened externally.
                if (("/seller/facebook/connect").equals(uri.getPath() == null ? "" : uri.getPath())) {
                    WebCommandHandler handler = this.bridge;
                    String url = uri.toString();
                    try {
                        JSONObject message = new JSONObject();
                        message.put("ev", "oauth");
                        message.put("url", url);
                        String json = message.toString();
                        handler.mainHandler.post(new DispatchTask(0, handler, json));
                    } catch (Exception e) {
                        handler.activity.openExternally(Uri.parse(url));
                    }
                    return true;
                }
            }
            return false;
        }
        // These schemes are left for the WebView to handle itself.
        if (scheme.equals("about") || scheme.equals("javascript") || scheme.equals("blob") || scheme.equals("data")) {
            return false;
        }
        if (scheme.equals("intent")) {
            try {
                Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                // chỉ mở activity BROWSABLE, bỏ component/selector do trang đặt
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                    // Without a matching app, browser_fallback_url is opened through
                    // openExternally. Without one, a store page for the intent's package is
                    // opened. If that also fails, the outer catch shows the toast.
                    String fallback = intent.getStringExtra("browser_fallback_url");
                    if (fallback != null) openExternally(Uri.parse(fallback));
                    else if (intent.getPackage() != null)
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + intent.getPackage())));
                }
            } catch (Exception e) {
                Toast.makeText(this, R.string.no_app, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        try {
            // Các scheme khác (tel:, mailto:, sms:, geo:, ...) giao cho hệ thống
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // tel opens the dialer (ACTION_DIAL) rather than calling, mailto uses SENDTO, and
            // every other scheme uses VIEW.
            if (scheme.equals("tel")) intent = new Intent(Intent.ACTION_DIAL, uri);
            if (scheme.equals("mailto")) intent = new Intent(Intent.ACTION_SENDTO, uri);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, R.string.no_app, Toast.LENGTH_SHORT).show();
        }
        // Non-web schemes always return true, so the WebView never tries to load them itself.
        return true;
    }
}
