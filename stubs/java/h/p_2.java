// Stand-in for AppCompatDelegate: the live delegates (v), the requested app locales (c) and the framework-sync flag (f).
package h;

import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;
import java.util.Set;

import L0.e_2;

public abstract class p_2 {
    public static final Set<WeakReference<p_2>> v = new LinkedHashSet<>();
    public static e_2 c;
    public static boolean f;

    protected p_2() { synchronized (v) { v.add(new WeakReference<>(this)); } }
}
