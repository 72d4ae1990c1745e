// Stand-in for AppCompat AppLocalesMetadataHolderService: a disabled marker service whose enabled state records that app locales were synced.
package androidx.appcompat.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public final class AppLocalesMetadataHolderService extends Service {
    @Override public IBinder onBind(Intent intent) { throw new UnsupportedOperationException(); }
}
