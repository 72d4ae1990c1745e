/*
 * Handles back presses for WebActivity in a fixed priority: it leaves a full-screen custom view
 * first, then steps back in history, and finishes the activity when no history is left. It reads
 * and clears the customView, customViewCallback, errorView and currentUrl state that the chrome
 * and view clients also set.
 */
package app.realtime;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;

import online.quadaro.quadaro_app.web.WebActivity;

public final class WebActivityBackCallback extends OnBackPressedCallback {
    public final WebActivity activity;

    public WebActivityBackCallback(WebActivity webActivity) {
        // Passing true enables the callback as soon as it is registered.
        super(true);
        this.activity = webActivity;
    }

    @Override
    public final void handleOnBackPressed() {
        WebActivity webActivity = this.activity;
        View view = webActivity.customView;
        if (view != null) {
            webActivity.fullScreenContainer.removeView(view);
            webActivity.customView = null;
            WebChromeClient.CustomViewCallback customViewCallback = webActivity.customViewCallback;
            if (customViewCallback != null) {
                // The WebView is told the custom view is gone, so it can leave full-screen
                // playback.
                customViewCallback.onCustomViewHidden();
                webActivity.customViewCallback = null;
            }
            return;
        } else if (webActivity.errorView.getVisibility() != View.VISIBLE || !webActivity.webView.canGoBack()) {
            WebView webView = webActivity.webView;
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                webActivity.finish();
            }
        } else {
            // The error view and currentUrl are cleared before going back so the earlier page
            // does not keep the stale error.
            webActivity.errorView.setVisibility(View.GONE);
            webActivity.currentUrl = null;
            webActivity.webView.goBack();
        }
    }
}
