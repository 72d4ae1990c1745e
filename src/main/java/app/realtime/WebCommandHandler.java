/*
 * Receives JSON commands from the page script and acts on them by their "cmd" value. The commands
 * cover linking the device token, clipboard, sharing, printing, saving base64 files, downloads,
 * external links, scroll state and registration replies. Replies to "state" are posted as
 * DispatchTask mode 0 on the main handler. lastRegisterTime and forceRegister link "device" and
 * "state": a recent "device" command suppresses registration for 60 s unless it is forced. Script
 * injection through runScriptIfAllowed is gated by the paused flag, the presence of a script and
 * the allowed-URL check.
 */
package app.realtime;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.print.PrintManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Toast;

import online.quadaro.quadaro_app.R;
import online.quadaro.quadaro_app.web.WebActivity;

import org.json.JSONObject;

import settings.AppSettings;

/**
 * Xử lý lệnh JS từ trang (qua JsBridge) và inject script vào WebView.
 */
public final class WebCommandHandler {

    public final WebActivity activity;
    public final WebView webView;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public String script;              // script inject vào trang
    public long lastRegisterTime;      // thời điểm nhận lệnh "device" gần nhất
    /**
     * While true, runScriptIfAllowed injects nothing.
     */
    public boolean paused;
    /** Bắt buộc gửi lại đăng ký ở lệnh "state" kế tiếp. */
    public boolean forceRegister;
    public boolean ready;
    public I1.f_2 pendingRequest;
    public boolean webMessageListenerEnabled;
    public boolean documentStartScriptEnabled;
    public webkitsupport.JsReplyProxy replyProxy;

    public WebCommandHandler(WebActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /** Dịch tên file tải về sang tên an toàn trên đĩa (giữ ký tự Unicode như trang). */
    public static String sanitizeFileName(String name, String mime) {
        // Path separators, characters that are reserved in file names and control characters
        // become '_', and the result is trimmed; for example, "a/b:c.pdf" becomes "a_b_c.pdf".
        String n = name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
        // An empty result falls back to "lumo-" plus the current epoch seconds.
        if (n.isEmpty()) n = "lumo-" + (System.currentTimeMillis() / 1000);
        // An extension is appended only when the name has no dot at all; for example, "report"
        // with application/pdf becomes "report.pdf", and an unknown MIME type adds nothing.
        if (!n.contains(".")) {
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
            if (ext != null) n += "." + ext;
        }
        return n;
    }

    // ===== Nhận lệnh từ JS =====

    public final void handleCommand(String json) {
        JSONObject cmd;
        try {
            // A null string is parsed as an empty object, whose empty cmd matches no case.
            cmd = new JSONObject(json == null ? "{}" : json);
        } catch (Exception ex) {
            // Lệnh hỏng từ trang: bỏ qua
            return;
        }
        // Unknown commands are ignored.
        switch (cmd.optString("cmd", "")) {
            case "device": {
                // Chỉ nhận token từ lệnh mang cờ "session".
                lastRegisterTime = System.currentTimeMillis();
                boolean isSessionPage;
                try {
                    // getBoolean accepts a boolean or the strings "true"/"false"; anything else,
                    // or a missing key, counts as false.
                    isSessionPage = cmd.getBoolean("session");
                } catch (Exception ex) {
                    isSessionPage = false;
                }
                if (!isSessionPage) break;
                String token = cmd.optString("device_token", "");
                // The token must be exactly 64 lowercase hex characters; a token equal to the
                // stored one causes no reconnect.
                if (token.matches("[a-f0-9]{64}") && !token.equals(AppSettings.getDeviceToken(activity))) {
                    AppSettings.setDeviceToken(activity, token);
                    // Token mới: đóng socket cũ rồi nối lại
                    RealtimeManager manager = RealtimeManager.getInstance(activity);
                    // RealtimeTask mode 2 closes the socket that holds the old token, and its
                    // updateConnection then builds a socket with the new one.
                    manager.mainHandler.post(new RealtimeTask(manager, 2));
                }
                break;
            }
            case "close":
                activity.finish();
                break;
            case "copy": {
                String text = cmd.optString("text", "");
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The copied text is stored as a plain-text clip labelled "Lumo"; a missing text
                // copies an empty string.
                cm.setPrimaryClip(ClipData.newPlainText("Lumo", text));
                // Android 13+ tự hiện gợi ý sao chép của hệ thống
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    Toast.makeText(activity, R.string.copy_done, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case "share": {
                String title = cmd.optString("title", "");
                String text = cmd.optString("text", "");
                String url = cmd.optString("url", "");
                StringBuilder body = new StringBuilder();
                if (!text.isEmpty()) body.append(text);
                // The newline is added only when both text and url are present; for example, "Hi"
                // and "x" give "Hi\nx".
                if (!url.isEmpty()) body.append(body.length() > 0 ? "\n" : "").append(url);
                Intent send = new Intent(Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, body.toString());
                if (!title.isEmpty()) send.putExtra(Intent.EXTRA_SUBJECT, title);
                // With an empty title, the chooser gets a null title and no subject extra is set.
                activity.startActivity(Intent.createChooser(send, title.isEmpty() ? null : title));
                break;
            }
            case "scroll": {
                boolean inner = false;
                try {
                    inner = cmd.getBoolean("inner");
                } catch (Exception ex) { /* không có cờ */ }
                // Read by the swipe-to-refresh check; a command without the flag resets it to
                // false.
                activity.innerScroll = inner;
                break;
            }
            case "print": {
                String title = cmd.optString("title", "Lumo");
                PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
                // Reserved file-name characters become spaces. If the result is empty, the print
                // job is named "Lumo", while the document adapter still receives the empty name.
                String jobName = title.replaceAll("[\\\\/:*?\"<>|]", " ").trim();
                printManager.print(jobName.isEmpty() ? "Lumo" : jobName,
                        webView.createPrintDocumentAdapter(jobName),
                        new android.print.PrintAttributes.Builder()
                                .setMediaSize(android.print.PrintAttributes.MediaSize.ISO_A4)
                                .build());
                break;
            }
            case "save": {
                // Lưu file base64 do trang gửi vào thư mục Tải về.
                String name = cmd.optString("name", "");
                String mime = cmd.optString("mime", "");
                String b64 = cmd.optString("b64", "");
                // An empty payload is dropped without any message.
                if (b64 == null || b64.isEmpty()) break;
                byte[] data;
                try {
                    // Flag 0 is Base64.DEFAULT; malformed input throws IllegalArgumentException
                    // and shows the failure toast.
                    data = android.util.Base64.decode(b64, 0);
                } catch (IllegalArgumentException ex) {
                    Toast.makeText(activity, R.string.download_failed, Toast.LENGTH_SHORT).show();
                    break;
                }
                // Parameters after ';' are dropped, so "text/plain; charset=utf-8" becomes
                // "text/plain"; an empty MIME type becomes application/octet-stream.
                String type = (mime == null || mime.isEmpty())
                        ? "application/octet-stream" : mime.split(";")[0].trim();
                String fileName = sanitizeFileName(name, type);
                try {
                    // On Android 10 and later the file goes through MediaStore Downloads; older
                    // versions write straight into the public Downloads directory.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        android.content.ContentValues v = new android.content.ContentValues();
                        v.put(android.provider.MediaStore.Downloads.DISPLAY_NAME, fileName);
                        v.put(android.provider.MediaStore.Downloads.MIME_TYPE, type);
                        android.net.Uri uri = activity.getContentResolver().insert(
                                android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI, v);
                        // A null URI or stream is turned into an exception so that it reaches the
                        // failure toast.
                        if (uri == null) throw new IllegalStateException("no uri");
                        try (java.io.OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
                            if (out == null) throw new IllegalStateException("no stream");
                            out.write(data);
                        }
                    } else {
                        java.io.File dir = android.os.Environment.getExternalStoragePublicDirectory(
                                android.os.Environment.DIRECTORY_DOWNLOADS);
                        //noinspection ResultOfMethodCallIgnored -- có thể đã tồn tại
                        dir.mkdirs();
                        // On this path, an existing file with the same name is overwritten.
                        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(dir, fileName))) {
                            out.write(data);
                        }
                    }
                    // The success toast shows the final sanitized name.
                    Toast.makeText(activity, activity.getString(R.string.download_saved, fileName), Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                    Toast.makeText(activity, R.string.download_failed, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case "download": {
                // The activity handles the download, with no user agent or MIME type passed.
                activity.downloadFile(cmd.optString("url", ""), null, null, cmd.optString("name", ""));
                break;
            }
            case "external": {
                String url = cmd.optString("url", "");
                // Parsing and opening are left to the activity, which receives whatever URL string
                // the page sent, empty included.
                activity.openExternally(Uri.parse(url));
                break;
            }
            case "state": {
                // Bỏ qua nếu vừa nhận lệnh "device" trong 60 giây, trừ khi bị ép
                boolean force = false;
                try { force = cmd.getBoolean("force"); } catch (Exception ex) { /* không có cờ */ }
                long now = System.currentTimeMillis();
                // forceRegister is consumed by every "state" command, whether or not that command
                // ends up sending. For example, with "device" at t, a "state" at t+30 s is skipped
                // and one at t+61 s is sent.
                boolean isForce = force || forceRegister;
                forceRegister = false;
                if (!isForce && now - lastRegisterTime < 60000) break;
                try {
                    String token = AppSettings.getDeviceToken(activity);
                    JSONObject payload = new JSONObject();
                    payload.put("ev", "register");
                    payload.put("device_id", AppSettings.getDeviceId(activity));
                    payload.put("device_name", AppSettings.getDeviceName());
                    payload.put("version", AppSettings.getAppVersion(activity));
                    // An unlinked device sends an empty token, so the page still receives the
                    // device id, name and version.
                    payload.put("device_token", token != null ? token : "");
                    String dispatch = payload.toString();
                    // Handed back as DispatchTask mode 0 on the main handler rather than run
                    // inline.
                    mainHandler.post(new DispatchTask(0, this, dispatch));
                } catch (Exception ex) {
                    // Không tạo được dữ liệu đăng ký: bỏ qua
                }
                break;
            }
        }
    }

    /**
     * Per-URL injection happens only when document-start injection is off.
     */
    public final void notifyUrl(String url) { if (!documentStartScriptEnabled) runScriptIfAllowed(url); }

    /** Inject script vào trang nếu URL thuộc miền được phép. */
    public final void runScriptIfAllowed(String url) {
        // Nothing is injected while paused, before a script is set, or for a null URL.
        if (paused || script == null || url == null) return;
        // URLs outside the domains that AppSettings allows never receive the script.
        if (!AppSettings.isAllowedUrl(activity, Uri.parse(url))) return;
        webView.evaluateJavascript(script, null);
    }
}
