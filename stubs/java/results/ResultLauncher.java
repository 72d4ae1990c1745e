// Stand-in for AndroidX ActivityResultLauncher: starts the activity for result (StartActivityForResult) or asks the permissions (RequestMultiplePermissions) under its request code.
package results;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;

public class ResultLauncher {
    public final Activity host;
    public final int requestCode;
    public final Object contract;
    public final ActivityResultCallback callback;

    public ResultLauncher(Activity host, int requestCode, Object contract, ActivityResultCallback callback) {
        this.host = host;
        this.requestCode = requestCode;
        this.contract = contract;
        this.callback = callback;
    }

    /**
     * This prompts even when every permission is already held, while AndroidX returns that result
     * at once without asking.
     */
    public void launch(Object input) {
        if (contract instanceof ActivityResultContracts.RequestMultiplePermissions) host.requestPermissions((String[]) input, requestCode);
        else host.startActivityForResult((Intent) input, requestCode);
    }
}
