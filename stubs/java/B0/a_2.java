// Stand-in for an R8-merged lambda Runnable; mode 4 destroys the popup WebView once its URL was handed on.
package B0;

import android.webkit.WebView;

public class a_2 implements Runnable {
    public final Object target;
    public final int mode;

    public a_2(Object target, int mode) { this.target = target; this.mode = mode; }

    @Override public void run() { if (mode == 4) ((WebView) target).destroy(); }
}
