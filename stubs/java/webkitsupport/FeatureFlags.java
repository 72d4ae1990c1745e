// Stand-in for androidx.webkit WebViewFeatureInternal: a feature is supported only when the WebView provider's support-library glue lists it.
package webkitsupport;

import java.lang.reflect.InvocationHandler;
import java.util.Arrays;

import boundary.BoundaryHelper;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

public class FeatureFlags {
    public static final FeatureFlags webMessageListener = new FeatureFlags("WEB_MESSAGE_LISTENER");
    public static final FeatureFlags documentStartScript = new FeatureFlags("DOCUMENT_START_SCRIPT");
    public final String name;

    public FeatureFlags(String name) { this.name = name; }

    public boolean isSupported() {
        WebViewProviderFactoryBoundaryInterface factory = factory();
        return factory != null && Arrays.asList(factory.getSupportedFeatures()).contains(name);
    }

    /**
     * This looks the glue up again on each call and gives null on failure, whereas androidx.webkit
     * caches the factory and loads it through the WebView provider's class loader.
     */
    public static WebViewProviderFactoryBoundaryInterface factory() {
        try {
            Object glue = Class.forName("org.chromium.support_lib_glue.SupportLibReflectionUtil")
                    .getDeclaredMethod("createWebViewProviderFactory").invoke(null);
            return BoundaryHelper.castToInterface(WebViewProviderFactoryBoundaryInterface.class, (InvocationHandler) glue);
        } catch (Exception ex) {
            return null;
        }
    }
}
