// Stand-in for the Flutter url_launcher plugin's in-app WebViewActivity: shows the "url" extra in its webview with the app's mode-1 clients.
package io.flutter.plugins.urllauncher;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import app.realtime.WebActivityChromeClient;
import app.realtime.WebActivityViewClient;

public class WebViewActivity extends Activity {
    public WebView webview;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webview = new WebView(this);
        webview.getSettings().setJavaScriptEnabled(getIntent().getBooleanExtra("enableJavaScript", false));
        webview.getSettings().setDomStorageEnabled(getIntent().getBooleanExtra("enableDomStorage", false));
        webview.getSettings().setSupportMultipleWindows(true);
        WebActivityChromeClient chromeClient = new WebActivityChromeClient(this, 1);
        webview.setWebChromeClient(chromeClient);
        webview.setWebViewClient(new WebActivityViewClient(chromeClient, 1));
        setContentView(webview);
        // Unlike the plugin's activity, no request headers are read from the intent and no close
        // broadcast is registered, so the URL loads bare.
        String url = getIntent().getStringExtra("url");
        if (url != null) webview.loadUrl(url);
    }

    @Override public void onBackPressed() { if (webview.canGoBack()) webview.goBack(); else super.onBackPressed(); }

    @Override protected void onDestroy() { webview.destroy(); super.onDestroy(); }
}
