package online.quadaro.quadaro_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import online.quadaro.quadaro_app.web.WebActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    static WebActivity launch() {
        Intent icon = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, icon).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(WebActivity.class, next).setup().get();
    }

    @Test
    public void launcherOpensWebScreenOnBaseUrl() {
        WebActivity web = launch();
        for (int id : new int[]{R.id.full_screen_container, R.id.web_view, R.id.swipe_refresh, R.id.progress,
                R.id.btn_retry, R.id.btn_browser}) assertNotNull(web.findViewById(id));
        assertEquals(View.VISIBLE, web.findViewById(R.id.placeholder).getVisibility());
        assertEquals(View.GONE, web.findViewById(R.id.error_view).getVisibility());
        assertEquals(AppSettings.getBaseUrl(web) + "/", shadowOf(web.webView).getLastLoadedUrl());
    }
}
