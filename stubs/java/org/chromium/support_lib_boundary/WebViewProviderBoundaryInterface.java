// Stand-in for androidx.webkit boundary interface WebViewProviderBoundaryInterface (the WebView provider's per-WebView API).
package org.chromium.support_lib_boundary;

import java.lang.reflect.InvocationHandler;

public interface WebViewProviderBoundaryInterface {
    void addWebMessageListener(String jsObjectName, String[] allowedOriginRules, InvocationHandler listener);

    InvocationHandler addDocumentStartJavaScript(String script, String[] allowedOriginRules);
}
