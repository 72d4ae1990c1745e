package app.realtime;

import android.webkit.JavascriptInterface;

public final class JsBridge {
    public JsBridge(WebCommandHandler owner) { this.owner = owner; }
    public final WebCommandHandler owner;

    @JavascriptInterface
    public void postMessage(String payload) { owner.mainHandler.post(new DispatchTask(1, this, payload)); }
}
