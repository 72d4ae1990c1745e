// Stand-in for AndroidX ActivityResultLauncher: starts the activity for result (contract mode 3) or asks the permissions (mode 2) under its request code.
package results;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.d0_2;

import e.b_2;

public class ResultLauncher {
    public final Activity host;
    public final int requestCode;
    public final d0_2 contract;
    public final b_2 callback;

    public ResultLauncher(Activity host, int requestCode, d0_2 contract, b_2 callback) {
        this.host = host;
        this.requestCode = requestCode;
        this.contract = contract;
        this.callback = callback;
    }

    public void launch(Object input) {
        if (contract.mode == 2) host.requestPermissions((String[]) input, requestCode);
        else host.startActivityForResult((Intent) input, requestCode);
    }
}
