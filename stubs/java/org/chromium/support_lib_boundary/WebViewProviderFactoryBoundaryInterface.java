// Stand-in for androidx.webkit boundary interface WebViewProviderFactoryBoundaryInterface (the provider's support-library glue).
package org.chromium.support_lib_boundary;

import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;

public interface WebViewProviderFactoryBoundaryInterface {
    InvocationHandler createWebView(WebView webView);

    String[] getSupportedFeatures();
}
