/*
 * Handles two socket events for RealtimeManager. Mode 0, bound to "ready", resets the backoff
 * counter and queues a catch-up fetch on the executor. Any other mode, bound to "notify", shows
 * the payload as a notification.
 */
package app.realtime;

import io.socket.emitter.Emitter;

import org.json.JSONObject;

public final class SocketEventListener implements Emitter.Listener {
    public SocketEventListener(RealtimeManager owner, int mode) { this.mode = mode; this.owner = owner; }
    public final int mode;
    public final RealtimeManager owner;

    @Override
    public final void call(Object[] args) {
        switch (mode) {
            case 0: {
                RealtimeManager self = owner;
                // After the reset, the next failure waits 4 s again rather than the previous
                // longer delay.
                self.retryCount = 0;
                    // Đã kết nối: kéo các thông báo bị lỡ ở luồng nền
                    self.executor.execute(new StartupTask(self.context, 0));
                return;
            }
        }
        // A payload that is not a JSONObject is ignored.
        if (args.length > 0 && args[0] instanceof JSONObject) {
                RealtimeManager.showNotification(owner.context, (JSONObject) args[0]);
            }
    }
}
