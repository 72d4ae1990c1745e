package messaging;

import android.net.Uri;
import android.webkit.WebView;

import app.realtime.WebCommandHandler;
import settings.AppSettings;
import webkitsupport.JsReplyProxy;

// Nhận lệnh từ đối tượng "QuadaroApp" của trang (WebMessageListener, mode 2): giữ reply proxy để trả lời, rồi xử lý lệnh.
public final class WebMessageCallback {
    public final WebCommandHandler bridge;
    public final int mode;

    public WebMessageCallback(WebCommandHandler bridge, int mode) {
        this.bridge = bridge;
        this.mode = mode;
    }

    public void onPostMessage(WebView view, String data, Uri sourceOrigin, boolean isMainFrame, JsReplyProxy replyProxy) {
        if (!isMainFrame || !AppSettings.isAllowedUrl(bridge.activity, sourceOrigin)) return;
        bridge.replyProxy = replyProxy;
        bridge.handleCommand(data);
    }
}
