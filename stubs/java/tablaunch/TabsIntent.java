// Stand-in for androidx.browser CustomTabsIntent.
package tablaunch;

import android.content.Intent;
import android.os.Bundle;

/**
 * Unlike CustomTabsIntent, this has no launchUrl; callers start the intent themselves.
 */
public class TabsIntent {
    public final Intent intent;
    public final Bundle options;

    public TabsIntent(Intent intent, Bundle options) { this.intent = intent; this.options = options; }
}
