// Stand-in for androidx.browser CustomTabsIntent.Builder: a VIEW intent with the session extra and the colour scheme, so browsers open a Custom Tab.
package tabs;

import android.content.Intent;
import android.os.Bundle;

import tablaunch.TabsIntent;

public class TabIntentBuilder {
    public final Intent intent = new Intent(Intent.ACTION_VIEW);
    public Bundle colorScheme;

    public TabsIntent build() {
        if (!intent.hasExtra("android.support.customtabs.extra.SESSION")) {
            Bundle session = new Bundle();
            session.putBinder("android.support.customtabs.extra.SESSION", null);
            intent.putExtras(session);
        }
        if (colorScheme != null) intent.putExtras(colorScheme);
        return new TabsIntent(intent, null);
    }
}
