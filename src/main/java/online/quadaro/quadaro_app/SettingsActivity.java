package online.quadaro.quadaro_app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Switch;

import app.realtime.RealtimeManager;
import settings.AppSettings;

// Màn hình cài đặt (mục cài đặt của ứng dụng trong hệ thống): một công tắc cho tùy chọn "keep_alive".
public class SettingsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Switch keepAlive = new Switch(this);
        keepAlive.setText(R.string.keep_alive);
        keepAlive.setChecked(AppSettings.getPrefs(this).getBoolean(AppSettings.KEY_KEEP_ALIVE, false));
        keepAlive.setOnCheckedChangeListener((button, on) -> {
            AppSettings.getPrefs(this).edit().putBoolean(AppSettings.KEY_KEEP_ALIVE, on).apply();
            RealtimeManager.getInstance(this).updateConnection();
        });
        setContentView(keepAlive);
    }
}
