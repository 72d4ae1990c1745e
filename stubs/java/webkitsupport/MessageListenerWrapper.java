// Stand-in for the WebViewCompat.WebMessageListener lambda wrapper (mode 0): forwards page messages to the app's callback.
package webkitsupport;

import android.net.Uri;
import android.webkit.WebView;

import messaging.WebMessageCallback;

public class MessageListenerWrapper {
    public final WebMessageCallback callback;
    public final int mode;

    public MessageListenerWrapper(WebMessageCallback callback, int mode) { this.callback = callback; this.mode = mode; }

    public void onPostMessage(WebView view, String data, Uri sourceOrigin, boolean isMainFrame, JsReplyProxy replyProxy) {
        callback.onPostMessage(view, data, sourceOrigin, isMainFrame, replyProxy);
    }
}
