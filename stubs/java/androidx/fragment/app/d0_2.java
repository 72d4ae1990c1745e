// Stand-in for AndroidX ActivityResultContracts (mode 3 = StartActivityForResult, mode 2 = RequestMultiplePermissions).
package androidx.fragment.app;

public class d0_2 {
    public final int mode;

    public d0_2(int mode) { this.mode = mode; }
}
