/*
 * Handles clicks for WebActivity: mode 0 retries loading after the error screen, and any other
 * mode closes the activity.
 */
package app.realtime;

import android.view.View;

import online.quadaro.quadaro_app.web.WebActivity;

import settings.AppSettings;

public final class WebClickListener implements View.OnClickListener {
    public WebClickListener(WebActivity owner, int mode) { this.mode = mode; this.owner = owner; }
    public final int mode;
    public final WebActivity owner;

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                WebActivity self = owner;
                // Tải lại đích đã lưu, nếu không có thì trang hiện tại
                String target = self.currentUrl != null ? self.currentUrl
                        : self.webView.getUrl();
                // currentUrl is consumed, so a later retry falls back to the WebView's URL.
                self.currentUrl = null;
                self.errorView.setVisibility(View.GONE);
                self.webView.loadUrl(target != null ? target
                        : AppSettings.getBaseUrl(self) + "/");
                return;
            }
            default: {
                owner.finish();
            }
        }
    }
}
