// Stand-in for NotificationChannel API helpers (outlined calls): the keep-alive channel "quadaro_ket_noi".
package apicompat;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public class ChannelHelper {
    public static NotificationChannel newChannel() {
        return new NotificationChannel("quadaro_ket_noi", "Kết nối", NotificationManager.IMPORTANCE_MIN);
    }

    public static void setupChannel(NotificationChannel channel) { channel.setDescription("Giữ kết nối để nhận thông báo ngay"); }

    public static void tuneChannel(NotificationChannel channel) { channel.setShowBadge(false); }
}
