package app.realtime;

import android.content.Context;

import io.socket.emitter.Emitter;

public final class SocketEventListener implements Emitter.Listener {
    public SocketEventListener(RealtimeManager owner, int mode) { this.mode = mode; this.owner = owner; }
    public final int mode;
    public final RealtimeManager owner;

    @Override
    public final void call(Object[] args) {
        switch (mode) {
            case 0: {
                RealtimeManager self = owner;
                self.retryCount = 0;
                    // Đã kết nối: kéo các thông báo bị lỡ ở luồng nền
                    { Context c = self.context; self.executor.execute(new StartupTask(c, 0)); }
                return;
            }
        }
        RealtimeManager self = owner;
        if (args.length > 0 && args[0] instanceof org.json.JSONObject) args[0] = new E5.c_2((org.json.JSONObject) args[0]);
        if (args.length > 0 && args[0] instanceof E5.c_2) {
                RealtimeManager.showNotification(self.context, (E5.c_2) args[0]);
            }
    }
}
