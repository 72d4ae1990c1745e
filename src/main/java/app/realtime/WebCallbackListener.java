/*
 * One instance per mode serves WebActivity as an activity-result callback or as the
 * swipe-to-refresh hooks. The permission result hands the activity's pending permissionCallback a
 * single combined flag and clears it.
 */
package app.realtime;

import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Map;
import java.util.function.Consumer;

import online.quadaro.quadaro_app.web.WebActivity;

/**
 * Callback kết quả cho WebActivity: mode 0 là kết quả chọn file,
 * 1 là kết quả xin quyền, 2 và 3 là kéo để tải lại.
 */
public final class WebCallbackListener implements ActivityResultCallback, SwipeRefreshLayout.OnChildScrollUpCallback, SwipeRefreshLayout.OnRefreshListener {
    public WebCallbackListener(WebActivity owner, int mode) { this.mode = mode; this.owner = owner; }
    public final int mode;
    public final WebActivity owner;

    @Override
    public void onActivityResult(Object item) {
        switch (mode) {
            case 0: {
                ActivityResult result = (ActivityResult) item;
                // The activity resolves its pending file chooser from the returned data and result
                // code.
                owner.onFileChooserResult(result.getData(), result.getResultCode());
                return;
            }
        }
        // Any mode other than 0 treats the result as a map of permission names to grant flags.
        Map<String, Boolean> grants = (Map) item;
        WebActivity self = owner;
        Consumer<Boolean> callback;
        // Chỉ cần một quyền được cấp
        boolean granted = false;
        // The result is true if at least one value is TRUE; an empty map or only null/false values
        // gives false.
        for (Boolean granted2 : grants.values()) {
                granted |= Boolean.TRUE.equals(granted2);
            }
            callback = self.permissionCallback;
            // Clearing before the call means the callback runs at most once, and a new callback
            // registered inside it is not wiped.
            self.permissionCallback = null;
            if (callback != null) callback.accept(granted);
    }

    @Override
    public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
        // Pull-to-refresh starts only when the WebView is scrolled to its top and the page last
        // reported, through the "scroll" command, that no inner element is scrolled.
        return owner.webView.getScrollY() > 0 || owner.innerScroll;
    }

    @Override
    public void onRefresh() {
        // While the error view is showing, this runs the same retry as the error screen's button
        // instead of reloading the failed page.
        if (owner.errorView.getVisibility() == View.VISIBLE) new WebClickListener(owner, 0).onClick(owner.errorView);
        else owner.webView.reload();
    }
}
