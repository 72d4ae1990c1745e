/*
 * Changes RealtimeManager.socket on the main thread. Mode 0 installs and connects a freshly built
 * socket, or closes it if it is no longer wanted. Any other mode, used after TOKEN_INVALID, tears
 * the socket down only if it is still the current one and then schedules a reconnect.
 */
package app.realtime;

import io.socket.client.Socket;

import settings.AppSettings;

public final class SocketUpdateTask implements Runnable {
    @Override
    public final void run() {
        if (mode == 0) {
            // Rechecked here because, while the socket was built in the background, the token may
            // have been cleared or another socket installed; in either case the new one is closed.
            if (manager.socket == null && AppSettings.getDeviceToken(manager.context) != null) {
                manager.socket = socket;
                socket.connect();
            } else {
                socket.close();
            }
            return;
        }
        // The identity check stops a late error from an already replaced socket from tearing down
        // the newer one.
        if (manager.socket == socket) {
            if (socket != null) {
                manager.socket = null;
                socket.off();
                socket.close();
            }
            // The backoff applies even when the socket reference is null, as long as it equals the
            // current field.
            manager.scheduleReconnect();
        }
    }
    public SocketUpdateTask(RealtimeManager owner, Socket socket, int mode) {
        this.manager = owner;
        this.socket = socket;
        this.mode = mode;
    }

    public final RealtimeManager manager;
    public final Socket socket;
    public final int mode;
}
