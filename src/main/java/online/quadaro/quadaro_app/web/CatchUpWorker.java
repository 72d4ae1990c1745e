package online.quadaro.quadaro_app.web;

import realtime.CatchUpTask;
import app.realtime.RealtimeManager;

import settings.AppSettings;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import io.socket.client.Socket;

// Tác vụ bù sự kiện khi chưa có kết nối Socket.IO: chạy CatchUpTask trên một luồng riêng.
public class CatchUpWorker extends JobService {

    @Override
    public final boolean onStartJob(JobParameters params) {
        Context app = getApplicationContext();
        if (AppSettings.getDeviceToken(app) == null) return false;
        Socket socket = RealtimeManager.getInstance(app).socket;
        if (socket != null && socket.connected()) return false;  // đang có kết nối riêng — không cần bù
        Thread thread = new Thread(
                new CatchUpTask(this, app, params, 0), "maushop-catch-up");
        thread.start();
        return true;  // tác vụ đang chạy nền trên luồng riêng
    }

    @Override public final boolean onStopJob(JobParameters params) { return true; }

    // Bật lại RealtimeService sau khi khởi động lại máy, khi tùy chọn "keep_alive" đang bật.
    public static class Boot extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) return;
            if (AppSettings.getDeviceToken(context) == null) return;
            if (!context.getSharedPreferences("quadaro_web", Context.MODE_PRIVATE)
                    .getBoolean("keep_alive", false)) return;
            try {
                Intent service = new Intent(context, RealtimeService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(context, service);
                } else {
                    context.startService(service);
                }
            } catch (Exception ignored) {}
        }
    }
}
