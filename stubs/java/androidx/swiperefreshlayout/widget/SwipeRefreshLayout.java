// Stand-in for AndroidX SwipeRefreshLayout: a pull (drag down from the top, or pull()) asks the scroll-up callback, shows the spinner and calls the refresh listener.
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {
    public interface OnChildScrollUpCallback {
        boolean canChildScrollUp(SwipeRefreshLayout parent, View child);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public boolean refreshing;
    public int[] colors = new int[0];
    public OnChildScrollUpCallback childScrollUpCallback;
    public OnRefreshListener refreshListener;
    private float downY;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setRefreshing(boolean refreshing) { this.refreshing = refreshing; }

    public boolean isRefreshing() { return refreshing; }

    public void setColorSchemeResources(int... colorResIds) {
        colors = new int[colorResIds.length];
        for (int k = 0; k < colorResIds.length; k++) colors[k] = getContext().getColor(colorResIds[k]);
    }

    public void setOnChildScrollUpCallback(OnChildScrollUpCallback callback) { childScrollUpCallback = callback; }

    public void setOnRefreshListener(OnRefreshListener listener) { refreshListener = listener; }

    public boolean canChildScrollUp() {
        View child = getChildAt(0);
        if (childScrollUpCallback != null) return childScrollUpCallback.canChildScrollUp(this, child);
        return child != null && child.canScrollVertically(-1);
    }

    public boolean pull() {
        if (refreshing || !isEnabled() || canChildScrollUp()) return false;
        refreshing = true;
        if (refreshListener != null) refreshListener.onRefresh();
        return true;
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The refresh starts here during the move, once the finger is 64 dp below the down point;
        // AndroidX halves the drag distance and starts the refresh only when the finger lifts past
        // that mark.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downY = ev.getY();
        else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && ev.getY() - downY > 64 * getResources().getDisplayMetrics().density) return pull();
        return false;
    }
}
