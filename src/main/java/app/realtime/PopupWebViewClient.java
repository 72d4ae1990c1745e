/*
 * Catches the first real navigation of a popup WebView made by the chrome client and moves it into
 * the activity's main WebView, then destroys the popup. One boolean flag makes sure this happens
 * at most once per popup.
 */
package app.realtime;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import online.quadaro.quadaro_app.web.WebActivity;

public final class PopupWebViewClient extends WebViewClient {
    public final WebActivityChromeClient chromeClient;
    public final WebView webView;
    /**
     * Set on the first handled URI, so later start or override callbacks from the same popup do
     * nothing.
     */
    public boolean loadHandled;

    public PopupWebViewClient(WebActivityChromeClient chromeClient, WebView webView) {
        this.chromeClient = chromeClient;
        this.webView = webView;
    }

    public final void handleNavigation(Uri uri) {
        WebActivity webActivity = (WebActivity) this.chromeClient.activity;
        // about: URIs are skipped, so the popup keeps waiting for a URI with another scheme.
        if (!this.loadHandled && uri != null && !"about".equals(uri.getScheme())) {
            this.loadHandled = true;
            webView.stopLoading();
            // If the activity does not take over the URI, it is loaded in the main WebView instead
            // of the popup.
            if (!webActivity.shouldOverrideUrl(true, uri)) {
                webActivity.webView.loadUrl(uri.toString());
            }
            // Destroying is posted to the main WebView's queue rather than done inline, because
            // this code runs inside the popup's own client callback.
            webActivity.webView.post(webView::destroy);
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap bitmap) {
        if (url != null) {
            handleNavigation(Uri.parse(url));
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        handleNavigation(request.getUrl());
        // Returning true stops the popup from loading the URL itself.
        return true;
    }
}
