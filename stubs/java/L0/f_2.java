// Stand-in for androidx.core LocaleListPlatformWrapper.
package L0;

import android.os.LocaleList;

public class f_2 {
    public final LocaleList a;

    public f_2(LocaleList a) { this.a = a; }
}
