// Stand-in for AppCompatDelegate.Api33Impl (a = getApplicationLocales, b = setApplicationLocales).
package h;

import android.app.LocaleManager;
import android.os.LocaleList;

public class n_2 {
    public static LocaleList a(Object localeManager) { return ((LocaleManager) localeManager).getApplicationLocales(); }

    public static void b(Object localeManager, LocaleList locales) { ((LocaleManager) localeManager).setApplicationLocales(locales); }
}
