// Stand-in for AppCompatDelegateImpl (only its context).
package androidx.appcompat.app;

import android.content.Context;

public class AppCompatDelegateImpl extends AppCompatDelegate {
    public Context mContext;

    public AppCompatDelegateImpl(Context context) { mContext = context; }
}
