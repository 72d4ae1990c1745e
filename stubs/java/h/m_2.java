// Stand-in for AppCompatDelegate.Api24Impl (a = LocaleList.forLanguageTags).
package h;

import android.os.LocaleList;

public class m_2 {
    public static LocaleList a(String languageTags) { return LocaleList.forLanguageTags(languageTags); }
}
