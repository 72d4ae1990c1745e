package app.realtime;

import android.webkit.JavascriptInterface;

public final class JsBridge {
    public JsBridge(WebCommandHandler owner) { this.owner = owner; }
    public final WebCommandHandler owner;
    /** Khóa mà chỉ script cầu nối tiêm vào trang được phép mới biết; khung khác (iframe lạ) gọi thiếu khóa thì bỏ qua. */
    public final String key = java.util.UUID.randomUUID().toString();

    @JavascriptInterface
    public void postMessage(String payload, String key) { if (this.key.equals(key)) owner.mainHandler.post(new DispatchTask(1, this, payload)); }
}
