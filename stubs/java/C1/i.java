// Stand-in for AndroidX SwipeRefreshLayout.OnChildScrollUpCallback.
package C1;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public interface i {
    boolean canChildScrollUp(SwipeRefreshLayout parent, View child);
}
