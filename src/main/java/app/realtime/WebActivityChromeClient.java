/*
 * Handles WebView chrome events for two hosts, chosen by mode. With mode 0 it serves WebActivity:
 * popups, geolocation and camera prompts, full-screen custom views, progress and file choosing.
 * With any other mode it serves the url launcher's WebViewActivity and mostly defers to the base
 * WebChromeClient. Requests that need a runtime permission go to activity.requestPermissions with
 * a consumer from this package, which finishes the WebView callback once the user answers.
 * Full-screen state lives in the activity's customView and customViewCallback fields, which the
 * back callback also clears.
 */
package app.realtime;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import settings.AppSettings;

import io.flutter.plugins.urllauncher.WebViewActivity;

import java.util.ArrayList;

import online.quadaro.quadaro_app.web.WebActivity;

public final class WebActivityChromeClient extends WebChromeClient {
    // mode 0: activity is a WebActivity; otherwise a WebViewActivity.
    public final int mode;
    public final Activity activity;

    public WebActivityChromeClient(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public boolean onCreateWindow(WebView parent, boolean isDialog, boolean isUserGesture, android.os.Message resultMsg) {
        if (this.mode == 0) {
            // The popup gets JavaScript and a PopupWebViewClient, which moves its first real
            // navigation into the main WebView.
            WebView popup = new WebView((WebActivity) this.activity);
            popup.getSettings().setJavaScriptEnabled(true);
            popup.setWebViewClient(new PopupWebViewClient(this, popup));
            ((WebView.WebViewTransport) resultMsg.obj).setWebView(popup);
            // sendToTarget delivers the transport back to the parent WebView, and returning true
            // tells WebView a window was created.
            resultMsg.sendToTarget();
            return true;
        }
        WebViewActivity activity = (WebViewActivity) this.activity;
        // In the other mode, the new window's WebActivityViewClient uses mode 1, which loads each
        // requested URL in the WebViewActivity's own webview.
        WebActivityViewClient webActivityViewClient = new WebActivityViewClient(this, 1);
        WebView view = new WebView(activity.webview.getContext());
        view.setWebViewClient(webActivityViewClient);
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(view);
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        if (this.mode != 0) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            return;
        }
        WebActivity activity = (WebActivity) this.activity;
        // Origins that AppSettings.isAllowedUrl rejects are refused at once, without asking the
        // user, and the refusal is not retained.
        if (!AppSettings.isAllowedUrl(activity, Uri.parse(origin))) {
            callback.invoke(origin, false, false);
        } else {
            // Both fine and coarse location are requested, and the mode 0 consumer passes the
            // resulting Boolean to the callback for this origin.
            activity.requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION",
                            "android.permission.ACCESS_COARSE_LOCATION"},
                    new PermissionResultConsumer(0, callback, origin));
        }
    }

    @Override
    public void onHideCustomView() {
        if (this.mode != 0) {
            super.onHideCustomView();
            return;
        }
        WebActivity activity = (WebActivity) this.activity;
        View view = activity.customView;
        // With no custom view showing, nothing happens, so a second hide call finds null and
        // returns.
        if (view != null) {
            activity.fullScreenContainer.removeView(view);
            activity.customView = null;
            WebChromeClient.CustomViewCallback callback = activity.customViewCallback;
            if (callback != null) {
                callback.onCustomViewHidden();
            }
            activity.customViewCallback = null;
        }
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        if (this.mode != 0) {
            super.onPermissionRequest(request);
            return;
        }
        WebActivity activity = (WebActivity) this.activity;
        // Requests from origins outside the allowed list are denied before any permission is
        // checked.
        if (!AppSettings.isAllowedUrl(activity, request.getOrigin())) {
            request.deny();
            return;
        }
        // Only video capture is collected. For resources [VIDEO_CAPTURE, AUDIO_CAPTURE], CAMERA is
        // requested and a grant covers video alone.
        ArrayList<String> needsRuntimePermission = new ArrayList<>();
        for (String resource : request.getResources()) {
            if ("android.webkit.resource.VIDEO_CAPTURE".equals(resource)) {
                needsRuntimePermission.add(resource);
            }
        }
        // A request without video capture, such as one for audio only, is denied outright.
        if (needsRuntimePermission.isEmpty()) {
            request.deny();
        } else {
            activity.requestPermissions(new String[]{"android.permission.CAMERA"},
                    new PermissionGrantConsumer(this, request, needsRuntimePermission));
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // For WebActivity the value goes to its progress bar and the base method is skipped.
        if (this.mode == 0) {
            ((WebActivity) this.activity).progressBar.setProgressCompat(newProgress, true);
            return;
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (this.mode != 0) {
            super.onShowCustomView(view, callback);
            return;
        }
        WebActivity activity = (WebActivity) this.activity;
        // Only one custom view is shown at a time: a second one is refused at once through its own
        // callback.
        if (activity.customView != null) {
            callback.onCustomViewHidden();
        } else {
            activity.customView = view;
            activity.customViewCallback = callback;
            // The view fills fullScreenContainer until onHideCustomView or the back callback
            // removes it.
            activity.fullScreenContainer.addView(view, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, FileChooserParams fileChooserParams) {
        if (this.mode != 0)
            return super.onShowFileChooser(webView, valueCallback, fileChooserParams);
        WebActivity activity = (WebActivity) this.activity;
        // A pending callback from an earlier chooser is answered with null, so that request
        // completes with no files before the new callback replaces it.
        ValueCallback previousCallback = activity.filePathCallback;
        if (previousCallback != null) {
            previousCallback.onReceiveValue(null);
        }
        activity.filePathCallback = valueCallback;
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        // True when no accept types are given or any of them allows images.
        boolean acceptsImages = true;
        if (acceptTypes != null && acceptTypes.length != 0) {
            int length = acceptTypes.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    acceptsImages = false;
                    break;
                }
                String type = acceptTypes[i];
                if (type == null || type.isEmpty() || type.startsWith("image") || type.equals("*/*")) {
                    break;
                }
                i++;
            }
        }
        // CAMERA is requested only when images are acceptable and not granted yet.
        // Otherwise the chooser opens at once.
        if (!acceptsImages || ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
            WebActivity.openFileChooser(activity, fileChooserParams, acceptsImages);
            return true;
        }
        // The mode 1 consumer opens the chooser with the grant result as its third argument, so
        // the chooser still opens if the camera is refused.
        activity.requestPermissions(new String[]{"android.permission.CAMERA"},
                new PermissionResultConsumer(1, this, fileChooserParams));
        // Returning true tells WebView the callback will be answered, later in this case.
        return true;
    }
}
