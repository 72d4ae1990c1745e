// Stand-in for AppCompatDelegateImpl (z = its context).
package h;

import android.content.Context;

public class B_2 extends p_2 {
    public Context z;

    public B_2(Context z) { this.z = z; }
}
