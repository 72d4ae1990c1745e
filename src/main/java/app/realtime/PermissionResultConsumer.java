/*
 * Turns a runtime-permission Boolean result into one of two WebView continuations, chosen by mode.
 * Mode 0 answers a geolocation prompt. Every non-zero mode, not only 1, reopens WebActivity's file
 * chooser and passes the Boolean as its third argument.
 */
package app.realtime;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

import java.util.function.Consumer;

import online.quadaro.quadaro_app.web.WebActivity;

public final class PermissionResultConsumer implements Consumer {
    // mode 0: geolocation prompt — target is the Callback, payload the origin String.
    // mode 1: file chooser — target is the WebActivityChromeClient, payload the FileChooserParams.
    public final int mode;
    public final Object target;
    public final Object payload;

    public PermissionResultConsumer(int mode, Object target, Object payload) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void accept(Object obj) {
        if (this.mode != 0) {
            WebActivityChromeClient webActivityChromeClient = (WebActivityChromeClient) this.target;
            WebActivity.openFileChooser((WebActivity) webActivityChromeClient.activity, (WebChromeClient.FileChooserParams) this.payload, ((Boolean) obj).booleanValue());
            return;
        }
        GeolocationPermissions.Callback callback = (GeolocationPermissions.Callback) this.target;
        // The third argument false asks WebView not to retain this decision, so later requests
        // from the origin prompt again.
        callback.invoke((String) this.payload, (Boolean) obj, false);
    }
}
