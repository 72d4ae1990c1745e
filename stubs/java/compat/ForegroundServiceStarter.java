// Stand-in for ContextCompat.startForegroundService (also R8's D0.a_2.s).
package compat;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class ForegroundServiceStarter {
    public static void startForegroundService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= 26) context.startForegroundService(intent); else context.startService(intent);
    }
}
