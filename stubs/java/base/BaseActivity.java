// Stand-in for AndroidX ComponentActivity: back dispatcher, activity-result launchers, and started-activity counting for ProcessLifecycleOwner.
package base;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import results.ResultLauncher;

public class BaseActivity extends Activity {
    public static final int FIRST_REQUEST_CODE = 0xA0;
    public final Dispatcher backDispatcher = new Dispatcher();
    public final ArrayList<ResultLauncher> launchers = new ArrayList<>();

    public Dispatcher getOnBackPressedDispatcher() { return backDispatcher; }

    public ResultLauncher registerForActivityResult(Object contract, ActivityResultCallback callback) {
        // Request codes here run from 0xA0 in registration order; AndroidX picks random codes of
        // at least 0x10000.
        ResultLauncher launcher = new ResultLauncher(this, FIRST_REQUEST_CODE + launchers.size(), contract, callback);
        launchers.add(launcher);
        return launcher;
    }

    @Override public void onBackPressed() { if (!backDispatcher.onBackPressed()) super.onBackPressed(); }

    @Override protected void onStart() { super.onStart(); ProcessLifecycleOwner.get().countStarted(1); }

    @Override protected void onStop() { super.onStop(); ProcessLifecycleOwner.get().countStarted(-1); }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultLauncher launcher = launcher(requestCode);
        if (launcher != null) launcher.callback.onActivityResult(new ActivityResult(resultCode, data));
        else super.onActivityResult(requestCode, resultCode, data);
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ResultLauncher launcher = launcher(requestCode);
        if (launcher == null) return;
        Map<String, Boolean> granted = new LinkedHashMap<>();
        for (int k = 0; k < permissions.length; k++) granted.put(permissions[k], k < grantResults.length && grantResults[k] == 0);
        launcher.callback.onActivityResult(granted);
    }

    private ResultLauncher launcher(int requestCode) {
        int index = requestCode - FIRST_REQUEST_CODE;
        return index >= 0 && index < launchers.size() ? launchers.get(index) : null;
    }

    public static class Dispatcher {
        public final ArrayList<OnBackPressedCallback> callbacks = new ArrayList<>();

        /**
         * The owner is ignored here; AndroidX activates the callback only while the owner is
         * started and drops it once the owner is destroyed.
         */
        public void addCallback(Object owner, OnBackPressedCallback callback) { callbacks.add(callback); }

        public boolean onBackPressed() {
            for (int k = callbacks.size() - 1; k >= 0; k--) {
                if (callbacks.get(k).enabled) { callbacks.get(k).handleOnBackPressed(); return true; }
            }
            return false;
        }
    }
}
