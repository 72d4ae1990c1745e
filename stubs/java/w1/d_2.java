// Stand-in for androidx.profileinstaller ProfileInstaller: no ART runtime here, so writeProfile only reports why nothing was written.
package w1;

import android.content.Context;

import java.io.InputStream;
import java.util.concurrent.Executor;

import c2.b_2;

public class d_2 {
    public static final int RESULT_UNSUPPORTED_ART_VERSION = 3, RESULT_BASELINE_PROFILE_NOT_FOUND = 6;
    public static final b_2 a = (code, data) -> { };

    public static void t(Context context, Executor executor, b_2 diagnostics, boolean forceWrite) {
        int result;
        try (InputStream in = context.getAssets().open("dexopt/baseline.prof")) {
            result = RESULT_UNSUPPORTED_ART_VERSION;
        } catch (Exception ex) {
            result = RESULT_BASELINE_PROFILE_NOT_FOUND;
        }
        int code = result;
        executor.execute(() -> diagnostics.b(code, null));
    }
}
