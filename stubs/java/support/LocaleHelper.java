// Stand-in for ContextCompat.checkSelfPermission (misnamed in the app; also R8's B0.e_2.a).
package support;

import android.content.Context;
import android.os.Process;

public class LocaleHelper {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
