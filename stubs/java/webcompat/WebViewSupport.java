// Stand-in for androidx.webkit WebViewCompat.getProvider: the provider's boundary, or one that refuses every call when the WebView has no support-library glue.
package webcompat;

import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;

import boundary.BoundaryHelper;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import webkitsupport.FeatureFlags;
import webkitsupport.ProviderAdapter;

public class WebViewSupport {
    public static ProviderAdapter getProvider(WebView webView) {
        WebViewProviderFactoryBoundaryInterface factory = FeatureFlags.factory();
        InvocationHandler handler = factory != null ? factory.createWebView(webView) : (proxy, method, args) -> {
            throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
        };
        return new ProviderAdapter(BoundaryHelper.castToInterface(WebViewProviderBoundaryInterface.class, handler));
    }
}
