/*
 * Runnable for a JobService job that fetches missed notifications through RealtimeManager and then
 * reports the job as finished.
 */
package realtime;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

import app.realtime.RealtimeManager;

// Chạy trên luồng của CatchUpWorker: bù thông báo lỡ rồi báo job đã xong.
public final class CatchUpTask implements Runnable {
    public final JobService service;
    public final Context context;
    public final JobParameters params;
    public final int mode;

    public CatchUpTask(JobService service, Context context, JobParameters params, int mode) {
        this.service = service;
        this.context = context;
        this.params = params;
        this.mode = mode;
    }

    @Override
    public void run() {
        try {
            RealtimeManager.fetchMissedNotifications(context);
        } finally {
            // In finally, so the job is released even when the fetch throws; false asks the
            // scheduler not to retry it.
            service.jobFinished(params, false);
        }
    }
}
