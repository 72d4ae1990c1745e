/*
 * Keeps WebActivity's loading UI in step with page events when mode is 0. Otherwise it serves a
 * url launcher WebViewActivity popup by sending every navigation to that activity's webview. In
 * mode 0, onPageStarted clears errorShown, onReceivedError sets it for main-frame failures, and
 * onPageFinished reads it to decide whether the error view stays up. Meanwhile, currentUrl holds
 * the failed URL. Each page start and finish is reported through bridge.notifyUrl.
 */
package app.realtime;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.flutter.plugins.urllauncher.WebViewActivity;

import online.quadaro.quadaro_app.web.WebActivity;

public final class WebActivityViewClient extends WebViewClient {
    // mode 0: owner is the WebActivity; mode 1: owner is the chrome client of a WebViewActivity popup.
    public final int mode;
    public final Object owner;

    public WebActivityViewClient(Object owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        if (this.mode == 0) {
            WebActivity webActivity = (WebActivity) this.owner;
            webActivity.progressBar.setVisibility(View.GONE);
            webActivity.swipeRefresh.setRefreshing(false);
            webActivity.bridge.notifyUrl(url);
            // A failed main-frame load still reaches onPageFinished. In that case errorShown keeps
            // the error view and currentUrl in place instead of clearing them.
            if (!webActivity.errorShown) {
                webActivity.currentUrl = null;
                webActivity.placeholderView.setVisibility(View.GONE);
                webActivity.errorView.setVisibility(View.GONE);
            }
            // Flushing writes in-memory cookies to persistent storage after each page.
            CookieManager.getInstance().flush();
            return;
        }
        super.onPageFinished(webView, url);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        if (this.mode == 0) {
            WebActivity webActivity = (WebActivity) this.owner;
            webActivity.progressBar.setVisibility(View.VISIBLE);
            // innerScroll is reset for each new page load.
            webActivity.innerScroll = false;
            webActivity.errorShown = false;
            webActivity.bridge.notifyUrl(url);
            return;
        }
        super.onPageStarted(webView, url, bitmap);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (this.mode == 0) {
            WebActivity webActivity = (WebActivity) this.owner;
            // Failed subresources are ignored, so a broken image or script does not replace the
            // page with the error view.
            if (request.isForMainFrame()) {
                webActivity.errorShown = true;
                webActivity.currentUrl = request.getUrl().toString();
                webActivity.placeholderView.setVisibility(View.GONE);
                webActivity.errorView.setVisibility(View.VISIBLE);
                webActivity.swipeRefresh.setRefreshing(false);
                return;
            }
            return;
        }
        super.onReceivedError(view, request, error);
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        if (this.mode == 0) {
            ((WebActivity) this.owner).recreate();
            return true;
        }
        return super.onRenderProcessGone(view, detail);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (this.mode == 0) {
            WebActivity webActivity = (WebActivity) this.owner;
            Uri url = request.getUrl();
            // Returning false lets WebView load the URL itself; true means WebActivity has dealt
            // with it.
            if (!webActivity.shouldOverrideUrl(request.isForMainFrame(), url)) {
                return false;
            }
            return true;
        }
        WebActivityChromeClient chromeClient = (WebActivityChromeClient) this.owner;
        ((WebViewActivity) chromeClient.activity).webview.loadUrl(request.getUrl().toString());
        return true;
    }
}
