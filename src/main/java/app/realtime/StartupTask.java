/*
 * Runs one startup or background chore chosen by mode. Mode 0 fetches missed notifications and is
 * queued on the realtime executor. Mode 1, on Android 13 and later, copies the app locales
 * AppCompat stored into the system LocaleManager once; an enabled component then marks that work
 * as done. Mode 2 starts a one-thread pool that runs the default mode, which writes the ART
 * profile through ProfileInstaller.
 */
package app.realtime;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.AppCompatDelegateImpl;
import androidx.appcompat.app.AppLocalesStorageHelper;
import androidx.core.os.LocaleListCompat;
import androidx.profileinstaller.ProfileInstaller;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class StartupTask implements Runnable {
    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                RealtimeManager.fetchMissedNotifications(context);
                return;
            }
            case 1: {
                int sdk = Build.VERSION.SDK_INT;
                if (sdk >= Build.VERSION_CODES.TIRAMISU) {
                    Context context = this.context;
                    // The enabled state of this component is a persistent marker: it is enabled at
                    // the end of the sync, so later runs skip the whole block.
                    ComponentName aliasName = new ComponentName(context,
                            "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    if (context.getPackageManager().getComponentEnabledSetting(aliasName) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                        LocaleListCompat locales;
                        found: {
                            if (sdk >= Build.VERSION_CODES.TIRAMISU) {
                                // Searches the registered activity delegates for a context that
                                // provides the locale service, skipping weak references that have
                                // been cleared and delegates with no context.
                                Iterator<?> it = AppCompatDelegate.sActivityDelegates.iterator();
                                while (true) {
                                    Object manager;
                                    if (it.hasNext()) {
                                        AppCompatDelegate delegate = (AppCompatDelegate) ((WeakReference) it.next()).get();
                                        if (delegate == null) continue;
                                        Context delegateContext = ((AppCompatDelegateImpl) delegate).mContext;
                                        if (delegateContext == null) continue;
                                        manager = delegateContext.getSystemService(Context.LOCALE_SERVICE);
                                    } else {
                                        manager = null;
                                    }

                                    if (manager != null) {
                                        // Reads the app locales the system already holds; break
                                        // found skips the empty-list fallback.
                                        LocaleList local = AppCompatDelegate.Api33Impl.localeManagerGetApplicationLocales(manager);
                                        locales = LocaleListCompat.wrap(local);
                                        break found;
                                    }
                                    // Reached when the iterator is exhausted or when the first
                                    // delegate with a context returns no locale service; either
                                    // way, the empty list below is used.
                                    break;
                                }
                                locales = LocaleListCompat.getEmptyLocaleList();
                            } else {
                                locales = AppCompatDelegate.sRequestedAppLocales;
                                if (locales == null) {
                                    locales = LocaleListCompat.getEmptyLocaleList();
                                }
                            }
                        }

                        // Chưa có ngôn ngữ ứng dụng ở hệ thống: đẩy ngôn ngữ đã lưu lên
                        if (locales.isEmpty()) {
                            String stored = AppLocalesStorageHelper.readLocales(context);
                            // The app's own context is used here, so this step does not depend on
                            // any live activity.
                            Object local = context.getSystemService(Context.LOCALE_SERVICE);
                            if (local != null) {
                                AppCompatDelegate.Api33Impl.localeManagerSetApplicationLocales(local, AppCompatDelegate.Api24Impl.localeListForLanguageTags(stored));
                            }
                        }

                        // DONT_KILL_APP keeps the process running while the marker component's
                        // state changes.
                        context.getPackageManager().setComponentEnabledSetting(aliasName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    }
                }
                // Marks the framework sync as checked on every SDK level.
                AppCompatDelegate.sIsFrameworkSyncChecked = true;
                return;
            }
            case 2: {
                    // Core size 0, at most one thread and a keep-alive of 0, so the thread ends as
                    // soon as the profile task finishes.
                    ThreadPoolExecutor executor2 = new ThreadPoolExecutor(0, 1, 0L,
                            TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
                    executor2.execute(new StartupTask(context, 3));
                    return;
                }
            default: {
                    // Runnable::run executes diagnostic callbacks inline on this thread, and
                    // EMPTY_DIAGNOSTICS discards them.
                    ProfileInstaller.writeProfile(context, Runnable::run, ProfileInstaller.EMPTY_DIAGNOSTICS, false);
                    return;
                }
        }
    }
    public StartupTask(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    public final int mode;
    public final Context context;
}
