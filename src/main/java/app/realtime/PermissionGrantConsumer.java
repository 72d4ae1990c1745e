/*
 * Completes a WebView PermissionRequest once the Android runtime permission result arrives. True
 * grants exactly the collected resource strings, and false denies the whole request and shows a
 * long toast on the chrome client's activity.
 */
package app.realtime;

import android.webkit.PermissionRequest;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.function.Consumer;

import online.quadaro.quadaro_app.R;

public final class PermissionGrantConsumer implements Consumer {
    public final WebActivityChromeClient chromeClient;
    public final PermissionRequest request;
    public final ArrayList resources;

    public PermissionGrantConsumer(WebActivityChromeClient webActivityChromeClient, PermissionRequest permissionRequest, ArrayList arrayList) {
        this.chromeClient = webActivityChromeClient;
        this.request = permissionRequest;
        this.resources = arrayList;
    }

    @Override
    public final void accept(Object obj) {
        if (((Boolean) obj).booleanValue()) {
            // Passing a zero-length array lets toArray allocate a String[] sized to the list.
            this.request.grant((String[]) this.resources.toArray(new String[0]));
        } else {
            this.request.deny();
            Toast.makeText(this.chromeClient.activity, R.string.camera_denied, Toast.LENGTH_LONG).show();
        }
    }
}
