/*
 * Posts a high-importance notification whose tap opens WebActivity with the given url as an extra.
 * show creates the channel on every call on Android 8 and later. It builds a PendingIntent whose
 * request code is the id, then posts under that same id, so a repeated id replaces both the shown
 * notification and its tap target.
 */
package notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import online.quadaro.quadaro_app.R;
import online.quadaro.quadaro_app.web.WebActivity;

// Hiện thông báo đơn hàng/tin nhắn trên kênh riêng; chạm vào thì mở trang "url" trong WebActivity.
public final class NotificationHelper {
    public static final String CHANNEL_ID = "quadaro_thong_bao";

    public static void show(Context context, long id, String title, String body, String url) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not reset it, so this can run before
            // every post; below Android 8 there are no channels and this step is skipped.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Thông báo", NotificationManager.IMPORTANCE_HIGH));
        }
        Intent open = new Intent(context, WebActivity.class).putExtra("url", url)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The id is cut to int both here and in notify, so ids that differ only above 32 bits
        // collide: 1 and 4294967297 both become 1. FLAG_UPDATE_CURRENT puts the newest url into a
        // reused PendingIntent.
        PendingIntent tap = PendingIntent.getActivity(context, (int) id, open,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        manager.notify((int) id, builder.setSmallIcon(R.drawable.ic_stat_notify).setColor(context.getColor(R.color.brand))
                .setContentTitle(title).setContentText(body).setStyle(new Notification.BigTextStyle().bigText(body))
                .setAutoCancel(true).setContentIntent(tap).build());
    }
}
