package realtime;

import android.widget.Toast;

import java.util.function.Consumer;

import online.quadaro.quadaro_app.R;
import online.quadaro.quadaro_app.web.WebActivity;

// Kết quả xin quyền ghi bộ nhớ (API < 29): được cấp thì tải lại, bị từ chối thì báo không lưu được.
public final class DownloadPermissionCallback implements Consumer {
    public final WebActivity activity;
    public final String url;
    public final String contentDisposition;
    public final String mimeType;
    public final String suggestedName;

    public DownloadPermissionCallback(WebActivity activity, String url, String contentDisposition, String mimeType, String suggestedName) {
        this.activity = activity;
        this.url = url;
        this.contentDisposition = contentDisposition;
        this.mimeType = mimeType;
        this.suggestedName = suggestedName;
    }

    @Override
    public void accept(Object granted) {
        if (Boolean.TRUE.equals(granted)) activity.downloadFile(url, contentDisposition, mimeType, suggestedName);
        else Toast.makeText(activity, R.string.download_failed, Toast.LENGTH_SHORT).show();
    }
}
