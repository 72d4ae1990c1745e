/*
 * Runs a foreground service with a minimum-priority ongoing notification, but only while a device
 * token is stored and the "keep_alive" preference is on; otherwise it stops itself at once. After
 * each successful start it sets the shared RealtimeManager's serviceActive flag to true, and on
 * destroy it sets the flag to false. After either change it posts a RealtimeTask to the manager's
 * main handler, so the manager's own thread sees the new state.
 */
package online.quadaro.quadaro_app.web;

import support.NotificationBuilder;

import apicompat.ChannelHelper;
import apicompat.ServiceHelper;

import app.realtime.RealtimeManager;
import app.realtime.RealtimeTask;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import online.quadaro.quadaro_app.MainActivity;
import online.quadaro.quadaro_app.R;

// Foreground service với thông báo cố định, chạy khi người dùng đã bật tùy chọn "keep_alive";
// báo cho RealtimeManager biết dịch vụ đang chạy hay đã dừng.
public class RealtimeService extends Service {

    @Override public final IBinder onBind(Intent intent) { return null; }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Both values are read from the "quadaro_web" preferences on every start command. If
        // either is missing, START_NOT_STICKY keeps the system from recreating the stopped
        // service.
        if (getSharedPreferences("quadaro_web", MODE_PRIVATE).getString("device_token", null) == null
                || !getSharedPreferences("quadaro_web", MODE_PRIVATE).getBoolean("keep_alive", false)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        int sdk = Build.VERSION.SDK_INT;
        // Notification channels exist only from API 26. The channel has to be registered before
        // startForeground posts a notification that names it.
        if (sdk >= Build.VERSION_CODES.O) {
            NotificationChannel channel = ChannelHelper.newChannel();
            ChannelHelper.setupChannel(channel);
            ChannelHelper.tuneChannel(channel);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        // 11521 is used both as this PendingIntent's request code and, below API 34, as the
        // foreground notification id.
        PendingIntent open = PendingIntent.getActivity(this, 11521,
                new Intent(this, MainActivity.class),
                PendingIntent.FLAG_IMMUTABLE);
        NotificationBuilder builder = new NotificationBuilder(this, "quadaro_ket_noi");
        builder.notification.icon = R.drawable.ic_stat_notify;
        builder.color = getColor(R.color.brand);
        builder.contentTitle = NotificationBuilder.limitText("Maushop đang nhận thông báo");
        builder.contentText = NotificationBuilder.limitText("Đơn hàng và tin nhắn mới sẽ báo ngay");
        builder.priority = Notification.PRIORITY_MIN;
        builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);  // thông báo cố định (ongoing)
        builder.showWhen = false;
        builder.contentIntent = open;
        Notification notification = builder.build();
        // If going to the foreground throws, the service stops instead of running without its
        // notification. From API 34 the call goes through ServiceHelper.
        try {
            if (sdk >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                ServiceHelper.startForeground(this, notification);
            } else {
                startForeground(11521, notification);
            }
        } catch (Exception e) {
            stopSelf();
            return START_NOT_STICKY;
        }
        RealtimeManager manager = RealtimeManager.getInstance(this);
        // This is set only after startForeground succeeded, so the failure paths above never mark
        // the service active.
        manager.serviceActive = true;
        manager.mainHandler.post(new RealtimeTask(manager, 1));
        return START_STICKY;
    }

    @Override
    public final void onDestroy() {
        RealtimeManager manager = RealtimeManager.getInstance(this);
        manager.serviceActive = false;
        manager.mainHandler.post(new RealtimeTask(manager, 1));
        super.onDestroy();
    }
}
