package online.quadaro.quadaro_app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import online.quadaro.quadaro_app.web.WebActivity;

// Màn hình khởi động: mở WebActivity với intent đã nhận rồi đóng lại.
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(getIntent()).setClass(this, WebActivity.class));
        finish();
    }
}
