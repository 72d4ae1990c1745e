/*
 * Keeps one app-wide socket.io connection to the server open while the process is in the
 * foreground or the keep-alive service is marked active. For notifications missed while
 * disconnected, it relies on a periodic job and an HTTP catch-up request. start() registers this
 * object as a process-lifecycle observer; onStart/onStop flip the foreground flag and call
 * updateConnection, which starts or stops RealtimeService and creates or tears down the socket.
 * Socket creation runs on the single-thread executor because it makes an HTTP request, and the
 * result is installed through SocketUpdateTask on the main handler. The socket path and the
 * catch-up path both go through showNotification, which advances the shared last_notif_id cursor.
 */
package app.realtime;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import io.socket.client.Socket;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import notifications.NotificationHelper;
import online.quadaro.quadaro_app.web.CatchUpWorker;
import online.quadaro.quadaro_app.web.RealtimeService;
import settings.AppSettings;

/**
 * Quản lý kết nối thời gian thực (socket.io) trong phạm vi ứng dụng:
 * socket khi app ở foreground hoặc khi service keep-alive đang chạy.
 */
public final class RealtimeManager implements DefaultLifecycleObserver {


    /**
     * A single worker thread, so socket-creation tasks and catch-up fetches run one at a time in
     * the order they are submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Main-looper handler; reconnect timers and socket installation or removal are posted here.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Context context;

    /**
     * Set by the process lifecycle callbacks; it is one of the two conditions that keep the socket
     * open.
     */
    public boolean foreground;
    public boolean started;
    /**
     * Tells updateConnection whether RealtimeService is running: it starts the service only while
     * this is false and stops it only while this is true. It is volatile, so a write from another
     * thread is seen here.
     */
    public volatile boolean serviceActive;
    /**
     * The current socket, or null; while it is non-null, updateConnection does not queue another
     * creation task.
     */
    public Socket socket;
    /**
     * Count of consecutive failures driving the backoff in scheduleReconnect; it is capped at 6
     * there and reset to 0 when the server sends "ready".
     */
    public int retryCount;

    public RealtimeManager(Context context) {
        // Only the application context is kept, so the long-lived singleton holds no Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Lazily creates the shared instance; synchronized so that two concurrent first calls cannot
     * build two managers. The context argument is ignored once the instance exists.
     */
    public static synchronized RealtimeManager getInstance(Context context) {
        if (instance == null) instance = new RealtimeManager(context);
        return instance;
    }

    public static RealtimeManager instance;

    /** Khởi động một lần: theo dõi vòng đời tiến trình, lên lịch job bù thông báo, cập nhật kết nối. */
    public final void start() {
        // Later calls return here, so the observer is added and the job is checked only once per
        // instance.
        if (started) return;
        started = true;

        // Theo dõi onStart/onStop của tiến trình
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // Job định kỳ 15 phút (cần mạng) chạy CatchUpWorker
        Context c = context;
        // Scheduling errors are swallowed, and the socket logic below still runs.
        try {
            JobScheduler scheduler = c.getSystemService(JobScheduler.class);
            // A job with id 11522 that is already pending is left alone rather than rescheduled on
            // every start.
            if (scheduler != null && scheduler.getPendingJob(11522) == null) {
                scheduler.schedule(new JobInfo.Builder(11522, new ComponentName(c, CatchUpWorker.class))
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setPeriodic(TimeUnit.MINUTES.toMillis(15L))
                        .setPersisted(true)
                        .build());
            }
        } catch (Exception ignored) {}

        // Evaluates the stored token, the keep-alive setting and both flags once at startup.
        updateConnection();
    }

    public final void scheduleReconnect() {
        retryCount = Math.min(retryCount + 1, 6);
        // The delay doubles from 2 s per failure and is capped at one minute. For example,
        // retryCount 1 gives 4000 ms, 2 gives 8000 ms and 4 gives 32000 ms, while 5 gives 64000
        // ms, which is capped to 60000 ms.
        long delayMs = Math.min(60_000L, 2_000L << retryCount);
        // RealtimeTask mode 3 recreates the connection only if no socket exists when the timer
        // fires.
        mainHandler.postDelayed(new RealtimeTask(this, 3), delayMs);
    }

    public final void updateConnection() {
        // A stored device token counts as linked; without one, the service is stopped and the
        // socket is closed below.
        boolean linked = AppSettings.getDeviceToken(context) != null;

        // Foreground service keep-alive — chỉ khi đã liên kết và đã bật
        if (linked && AppSettings.getPrefs(context).getBoolean("keep_alive", false)) {
            // The service is started only when it is not already active. From Android O on, a
            // background start requires startForegroundService.
            if (!serviceActive) {
                Context c = context;
                try {
                    Intent intent = new Intent(c, RealtimeService.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ContextCompat.startForegroundService(c, intent);
                    else c.startService(intent);
                } catch (Exception ignored) {}
            }
        }
        else if (serviceActive) {

            // Runs when the device is unlinked or keep-alive is off but the service is still
            // marked active.
            context.stopService(new Intent(context, RealtimeService.class));
        }

        // Socket: khi foreground hoặc có service; tạo socket ở luồng nền (có gọi HTTP)
        if (linked && (foreground || serviceActive)) {
            // Only the creation task is queued here; it assigns the socket later through
            // SocketUpdateTask, which closes the new socket if one is already set by then.
            if (socket == null) {
                executor.execute(new RealtimeTask(this, 0));
            }
        }
        else {
            // The field is cleared before off() and close(), and off() removes every listener, so
            // this socket's connect-error listener can no longer post tasks for it.
            Socket existingSocket = socket;
                if (existingSocket != null) {
                    socket = null;
                    existingSocket.off();
                    existingSocket.close();
                }
        }
    }

    // ============ Vòng đời ứng dụng (DefaultLifecycleObserver) ============

    @Override
    public final void onStart(LifecycleOwner owner) {
        foreground = true;
        // Entering the foreground may open the socket even when keep-alive is off.
        updateConnection();
    }

    @Override
    public final void onStop(LifecycleOwner owner) {
        foreground = false;
        // Leaving the foreground closes the socket unless the service is active.
        updateConnection();
    }

    /**
     * Bù thông báo lỡ (tối đa 5), hiện ngay rồi cập nhật con trỏ last_notif_id.
     * Có gọi mạng — không chạy trên luồng chính.
     */
    public static void fetchMissedNotifications(Context context) {
        String deviceToken = AppSettings.getDeviceToken(context);
        if (deviceToken == null) return;
        // A cursor of 0 means no notification has been recorded yet.
        long after = AppSettings.getPrefs(context).getLong("last_notif_id", 0);
        JSONObject catchUpResponse = requestJson(context, "/app/notifications?after=" + after, deviceToken);
            if (catchUpResponse == null) return;
            boolean success = false;
            try {
                success = catchUpResponse.getBoolean("success");
            } catch (Exception ex) { /* không có cờ */ }
            // A missing or false success flag ends the call without moving the cursor.
            if (!success) return;
            JSONArray catchUpItems = catchUpResponse.optJSONArray("items");
            // On the first fetch (cursor 0), no items are shown and only the cursor is advanced to
            // "latest", so a freshly linked device does not display old notifications.
            if (after > 0 && catchUpItems != null) {
                int missedCount = Math.min(catchUpItems.length(), 5);
                // At most the first five items are shown, walking from index 4 down to 0. For
                // example, 8 items give indexes 4, 3, 2, 1, 0. showNotification drops any id not
                // above the cursor and then raises it, so the items must arrive in ascending id
                // order; walking backwards gives that order when the list is newest first.
                for (int index = missedCount - 1; index >= 0; index--) {
                    Object missedItem = catchUpItems.opt(index);
                    JSONObject notification = missedItem instanceof JSONObject ? (JSONObject) missedItem : null;
                    if (notification != null) showNotification(context, notification);
                }
            }
            // A missing "latest" reads as 0, which never moves the cursor.
            long latest = catchUpResponse.optLong("latest");
            // The cursor only moves forward.
            if (latest > AppSettings.getPrefs(context).getLong("last_notif_id", 0))
                context.getSharedPreferences("quadaro_web", Context.MODE_PRIVATE).edit()
                    .putLong("last_notif_id", latest).apply();
    }

    /** Hiện một thông báo nếu id mới hơn last_notif_id, rồi cập nhật con trỏ. */
    public static synchronized void showNotification(Context context, JSONObject notification) {
        long id = notification.optLong("id");
        // A missing, zero or negative id skips deduplication: the notification is always shown and
        // never moves the cursor.
        if (id > 0 && id <= AppSettings.getPrefs(context).getLong("last_notif_id", 0)) return;
        // A missing title, body or url becomes an empty string.
        NotificationHelper.show(context, id, notification.optString("title", ""), notification.optString("body", ""), notification.optString("url", ""));
        if (id > 0 && id > AppSettings.getPrefs(context).getLong("last_notif_id", 0))
            context.getSharedPreferences("quadaro_web", Context.MODE_PRIVATE).edit()
                    .putLong("last_notif_id", id).apply();
    }

    /** GET JSON từ máy chủ với header device token. 401 → xoá token đã lưu. */
    public static JSONObject requestJson(Context context, String path, String token) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(AppSettings.getBaseUrl(context) + path).openConnection();
            // Allows 10 s to connect and 15 s to read, so a stalled server cannot hold the single
            // executor thread indefinitely.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("X-Quadaro-Device", token);
            conn.setRequestProperty("User-Agent", "LumoApp/" + AppSettings.getAppVersion(context));

            int status = conn.getResponseCode();
            // On 401 the token is cleared, so the next updateConnection treats the device as
            // unlinked, and the caller receives null.
            if (status == 401) {
                // Token không còn hợp lệ → huỷ liên kết
                AppSettings.setDeviceToken(context, null);
                return null;
            }
            // For other error statuses the error body is parsed, so callers can receive JSON whose
            // success flag is false.
            InputStream stream = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (stream == null) return null;

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            while ((read = stream.read(chunk)) > 0) buffer.write(chunk, 0, read);
            // The body is decoded as UTF-8; a body that is not a JSON object throws and becomes
            // null.
            return new JSONObject(buffer.toString(StandardCharsets.UTF_8.name()));
        }
        catch (Exception ex) { return null; }
        finally { if (conn != null) conn.disconnect(); }
    }
}
