// Stand-in for AppCompatDelegate: the live delegates, the requested app locales, the framework-sync flag, and its API 24/33 helpers.
package androidx.appcompat.app;

import android.app.LocaleManager;
import android.os.LocaleList;

import androidx.core.os.LocaleListCompat;

import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class AppCompatDelegate {
    public static final Set<WeakReference<AppCompatDelegate>> sActivityDelegates = new LinkedHashSet<>();
    public static LocaleListCompat sRequestedAppLocales;
    public static boolean sIsFrameworkSyncChecked;

    /**
     * Every delegate registers itself when constructed and is never removed here, whereas AndroidX
     * adds a delegate when its activity is created and drops it on destroy.
     */
    protected AppCompatDelegate() { synchronized (sActivityDelegates) { sActivityDelegates.add(new WeakReference<>(this)); } }

    public static class Api24Impl {
        public static LocaleList localeListForLanguageTags(String languageTags) { return LocaleList.forLanguageTags(languageTags); }
    }

    public static class Api33Impl {
        public static LocaleList localeManagerGetApplicationLocales(Object localeManager) { return ((LocaleManager) localeManager).getApplicationLocales(); }

        public static void localeManagerSetApplicationLocales(Object localeManager, LocaleList locales) { ((LocaleManager) localeManager).setApplicationLocales(locales); }
    }
}
