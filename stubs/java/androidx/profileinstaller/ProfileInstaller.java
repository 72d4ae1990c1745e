// Stand-in for androidx.profileinstaller ProfileInstaller: no ART runtime here, so writeProfile only reports why nothing was written.
package androidx.profileinstaller;

import android.content.Context;

import java.io.InputStream;
import java.util.concurrent.Executor;

public class ProfileInstaller {
    public static final int RESULT_UNSUPPORTED_ART_VERSION = 3, RESULT_BASELINE_PROFILE_NOT_FOUND = 6;
    public static final DiagnosticsCallback EMPTY_DIAGNOSTICS = (code, data) -> { };

    public interface DiagnosticsCallback {
        void onResultReceived(int code, Object data);
    }

    public static void writeProfile(Context context, Executor executor, DiagnosticsCallback diagnostics, boolean forceWrite) {
        int result;
        try (InputStream in = context.getAssets().open("dexopt/baseline.prof")) {
            // Any readable profile gives the unsupported-ART code here and nothing is written; the
            // library writes the profile on supported runtimes.
            result = RESULT_UNSUPPORTED_ART_VERSION;
        } catch (Exception ex) {
            result = RESULT_BASELINE_PROFILE_NOT_FOUND;
        }
        int code = result;
        executor.execute(() -> diagnostics.onResultReceived(code, null));
    }
}
