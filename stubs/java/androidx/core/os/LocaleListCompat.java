// Stand-in for androidx.core LocaleListCompat over the platform's LocaleList.
package androidx.core.os;

import android.os.LocaleList;

public class LocaleListCompat {
    private static final LocaleListCompat sEmptyLocaleList = wrap(LocaleList.getEmptyLocaleList());
    private final LocaleList mLocaleList;

    private LocaleListCompat(LocaleList localeList) { mLocaleList = localeList; }

    public static LocaleListCompat wrap(LocaleList localeList) { return new LocaleListCompat(localeList); }

    public static LocaleListCompat getEmptyLocaleList() { return sEmptyLocaleList; }

    public boolean isEmpty() { return mLocaleList.isEmpty(); }
}
