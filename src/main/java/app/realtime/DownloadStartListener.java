/*
 * Forwards each WebView download start to the owning WebActivity's downloadFile, passing the URL,
 * content disposition and MIME type but dropping the user agent and length.
 */
package app.realtime;

import android.webkit.DownloadListener;

import online.quadaro.quadaro_app.web.WebActivity;

public final class DownloadStartListener implements DownloadListener {
    public final WebActivity activity;

    public DownloadStartListener(WebActivity webActivity) {
        this.activity = webActivity;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        activity.downloadFile(url, contentDisposition, mimeType, null);
    }
}
