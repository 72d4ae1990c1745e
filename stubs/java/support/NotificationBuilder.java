// Stand-in for NotificationCompat.Builder: the fields the app sets, built into a platform Notification on the given channel.
package support;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class NotificationBuilder {
    public final Context context;
    public final String channelId;
    public final Notification notification = new Notification();
    public int color;
    public CharSequence contentTitle;
    public CharSequence contentText;
    public int priority;
    public boolean showWhen = true;
    public PendingIntent contentIntent;

    public NotificationBuilder(Context context, String channelId) { this.context = context; this.channelId = channelId; }

    public static CharSequence limitText(CharSequence text) {
        return text != null && text.length() > 5120 ? text.subSequence(0, 5120) : text;
    }

    public void setFlag(int flag, boolean on) {
        notification.flags = on ? notification.flags | flag : notification.flags & ~flag;
    }

    /**
     * Only the icon and flags of the held notification reach the result, whereas
     * NotificationCompat.Builder also carries over its when, ticker, sound, vibration and other
     * fields.
     */
    public Notification build() {
        Notification.Builder b = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        Notification n = b.setSmallIcon(notification.icon).setColor(color).setContentTitle(contentTitle).setContentText(contentText)
                .setPriority(priority).setShowWhen(showWhen).setContentIntent(contentIntent).build();
        n.flags |= notification.flags;
        return n;
    }
}
