// Stand-in for androidx.webkit WebViewFeature.isFeatureSupported; agrees with webkitsupport.FeatureFlags.
package androidx.webkit;

import webkitsupport.FeatureFlags;

public class WebViewFeature {
    public static boolean isFeatureSupported(String feature) {
        if ("WEB_MESSAGE_LISTENER".equals(feature)) return FeatureFlags.webMessageListener.isSupported();
        if ("DOCUMENT_START_SCRIPT".equals(feature)) return FeatureFlags.documentStartScript.isSupported();
        // Every other feature reads as unsupported here, whereas AndroidX checks each named
        // feature.
        return false;
    }
}
