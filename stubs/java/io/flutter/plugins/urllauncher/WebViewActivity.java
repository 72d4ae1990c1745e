// Stand-in for the Flutter url_launcher plugin's in-app WebViewActivity: shows the "url" extra in WebView c with the app's mode-1 clients.
package io.flutter.plugins.urllauncher;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import app.realtime.WebActivityChromeClient;
import app.realtime.WebActivityViewClient;

public class WebViewActivity extends Activity {
    public WebView c;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        c = new WebView(this);
        c.getSettings().setJavaScriptEnabled(getIntent().getBooleanExtra("enableJavaScript", false));
        c.getSettings().setDomStorageEnabled(getIntent().getBooleanExtra("enableDomStorage", false));
        c.getSettings().setSupportMultipleWindows(true);
        WebActivityChromeClient chromeClient = new WebActivityChromeClient(this, 1);
        c.setWebChromeClient(chromeClient);
        c.setWebViewClient(new WebActivityViewClient(chromeClient, 1));
        setContentView(c);
        String url = getIntent().getStringExtra("url");
        if (url != null) c.loadUrl(url);
    }

    @Override public void onBackPressed() { if (c.canGoBack()) c.goBack(); else super.onBackPressed(); }

    @Override protected void onDestroy() { c.destroy(); super.onDestroy(); }
}
