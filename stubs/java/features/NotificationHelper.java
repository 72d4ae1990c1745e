// Stand-in for androidx.webkit WebViewFeature.isFeatureSupported (misnamed in the app); agrees with webkitsupport.FeatureFlags.
package features;

import webkitsupport.FeatureFlags;

public class NotificationHelper {
    public static boolean isFeatureEnabled(String feature) {
        if ("WEB_MESSAGE_LISTENER".equals(feature)) return FeatureFlags.webMessageListener.isSupported();
        if ("DOCUMENT_START_SCRIPT".equals(feature)) return FeatureFlags.documentStartScript.isSupported();
        return false;
    }
}
