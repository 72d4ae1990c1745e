// Stand-in for merged AndroidX helpers: h = AppCompat AppLocalesStorageHelper.readLocales (the stored app-locale tags).
package B0;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class e_2 {
    public static String h(Context context) {
        try {
            File file = new File(context.getFilesDir(), "androidx.appcompat.app.AppCompatDelegate.application_locales_record_file");
            Matcher m = Pattern.compile("application_locales=\"([^\"]*)\"").matcher(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            return m.find() ? m.group(1) : "";
        } catch (Exception ex) {
            return "";
        }
    }
}
