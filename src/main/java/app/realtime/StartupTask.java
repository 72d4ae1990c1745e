package app.realtime;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.LocaleList;

import h.B_2;

import java.lang.ref.WeakReference;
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
                if (sdk >= 33) {
                    Context context = this.context;
                    ComponentName aliasName = new ComponentName(context,
                            "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    if (context.getPackageManager().getComponentEnabledSetting(aliasName) != 1) {
                        L0.e_2 locales;
                        found: {
                            if (sdk >= 33) {
                                q0.a_2 it = new q0.a_2(h.p_2.v);
                                while (true) {
                                    Object manager;
                                    if (it.hasNext()) {
                                        h.p_2 delegate = (h.p_2) ((WeakReference) it.next()).get();
                                        if (delegate == null) continue;
                                        Context delegateContext = ((B_2) delegate).z;
                                        if (delegateContext == null) continue;
                                        manager = delegateContext.getSystemService("locale");
                                    } else {
                                        manager = null;
                                    }

                                    if (manager != null) {
                                        LocaleList local = h.n_2.a(manager);
                                        locales = new L0.e_2(new L0.f_2(local));
                                        break found;
                                    }
                                    break;
                                }
                                locales = L0.e_2.b;
                            } else {
                                locales = h.p_2.c;
                                if (locales == null) {
                                    locales = L0.e_2.b;
                                }
                            }
                        }

                        // Chưa có ngôn ngữ ứng dụng ở hệ thống: đẩy ngôn ngữ đã lưu lên
                        if (locales.a.a.isEmpty()) {
                            String stored = B0.e_2.h(context);
                            Object local = context.getSystemService("locale");
                            if (local != null) {
                                h.n_2.b(local, h.m_2.a(stored));
                            }
                        }

                        context.getPackageManager().setComponentEnabledSetting(aliasName, 1, 1);
                    }
                }
                h.p_2.f = true;
                return;
            }
            case 2: {
                    ThreadPoolExecutor executor2 = new ThreadPoolExecutor(0, 1, 0L,
                            TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
                    Context context2 = this.context;
                    executor2.execute(new StartupTask(context2, 3));
                    return;
                }
            default: {
                    w1.b_2 executor = new w1.b_2();
                    c2.b_2 diagnostics = w1.d_2.a;
                    w1.d_2.t(context, executor, diagnostics, false);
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
