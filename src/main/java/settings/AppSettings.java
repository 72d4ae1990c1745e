/*
 * Static helpers over one private SharedPreferences file. They hold the server base URL with a
 * default, a nullable device token and a random device id created on first read. They also build a
 * device label from Build, read the app version name, and check whether a URI belongs to the
 * configured server. isAllowedUrl calls getBaseUrl on each check, so changing the stored base URL
 * changes which origins pass.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import java.util.UUID;

// Cài đặt của ứng dụng trong tệp prefs "quadaro_web": địa chỉ máy chủ, token thiết bị, mã thiết bị.
public final class AppSettings {
    public static final String PREFS = "quadaro_web";
    public static final String KEY_BASE_URL = "base_url";
    public static final String KEY_DEVICE_TOKEN = "device_token";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_KEEP_ALIVE = "keep_alive";
    public static final String DEFAULT_BASE_URL = "https://quadaro.online";

    public static void initialize(Context context) { getDeviceId(context); }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getBaseUrl(Context context) {
        String url = getPrefs(context).getString(KEY_BASE_URL, null);
        // A missing or blank stored value falls back to the default. Trailing slashes are then all
        // stripped, so a value ending in two slashes loses both.
        if (url == null || url.trim().isEmpty()) url = DEFAULT_BASE_URL;
        url = url.trim();
        while (url.endsWith("/")) url = url.substring(0, url.length() - 1);
        return url;
    }

    public static String getDeviceToken(Context context) { return getPrefs(context).getString(KEY_DEVICE_TOKEN, null); }

    /**
     * A null token removes the key rather than storing null, so getDeviceToken returns null
     * afterwards.
     */
    public static void setDeviceToken(Context context, String token) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        (token == null ? editor.remove(KEY_DEVICE_TOKEN) : editor.putString(KEY_DEVICE_TOKEN, token)).apply();
    }

    /**
     * synchronized so that two threads reading for the first time can't each generate and save a
     * different id; apply updates the in-memory prefs at once, so a later call sees the id.
     */
    public static synchronized String getDeviceId(Context context) {
        String id = getPrefs(context).getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            getPrefs(context).edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    public static String getDeviceName() {
        String model = Build.MODEL == null ? "" : Build.MODEL;
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        // If the model already starts with the maker, ignoring case, only the model is returned,
        // which avoids a doubled maker name; an empty maker matches every model.
        return model.toLowerCase().startsWith(maker.toLowerCase()) ? model : (maker + " " + model).trim();
    }

    public static String getAppVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "0";
        } catch (Exception ex) {
            return "0";
        }
    }

    public static boolean isAllowedUrl(Context context, Uri uri) {
        Uri base = Uri.parse(getBaseUrl(context));
        String host = uri == null ? null : uri.getHost();
        return host != null && base.getScheme() != null && base.getScheme().equalsIgnoreCase(uri.getScheme())
                && uri.getPort() == base.getPort()
                && (host.equalsIgnoreCase(base.getHost()) || host.equalsIgnoreCase("www." + base.getHost()));
    }
}
