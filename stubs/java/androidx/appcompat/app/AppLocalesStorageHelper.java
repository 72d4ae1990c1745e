// Stand-in for AppCompat AppLocalesStorageHelper.readLocales (the stored app-locale tags).
package androidx.appcompat.app;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppLocalesStorageHelper {
    public static String readLocales(Context context) {
        try {
            File file = new File(context.getFilesDir(), "androidx.appcompat.app.AppCompatDelegate.application_locales_record_file");
            // A regex finds the attribute here rather than an XML parser as in AppCompat, so any
            // text matching the pattern counts.
            Matcher m = Pattern.compile("application_locales=\"([^\"]*)\"").matcher(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            return m.find() ? m.group(1) : "";
        } catch (Exception ex) {
            return "";
        }
    }
}
