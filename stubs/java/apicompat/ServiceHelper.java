// Stand-in for ServiceCompat.startForeground (API 34 path): id 11521, type remoteMessaging as the manifest declares.
package apicompat;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

public class ServiceHelper {
    public static void startForeground(Service service, Notification notification) {
        service.startForeground(11521, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_REMOTE_MESSAGING);
    }
}
