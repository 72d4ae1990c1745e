/*
 * Listens for socket.io connect errors on one specific socket. Only when the message contains
 * TOKEN_INVALID does it post a SocketUpdateTask that drops this socket and schedules a reconnect.
 * Other errors are left to the library's own reconnection.
 */
package app.realtime;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

public final class SocketErrorListener implements Emitter.Listener {
    public SocketErrorListener(RealtimeManager manager, Socket socket) {
        this.manager = manager;
        this.socket = socket;
    }

    public final RealtimeManager manager;
    public final Socket socket;

    @Override
    public final void call(Object[] args) {
        // The text comes from an Exception's message or from String.valueOf of the first argument;
        // with no arguments it is empty.
        String msg = args.length > 0
                ? String.valueOf(args[0] instanceof Exception
                ? ((Exception) args[0]).getMessage() : args[0]) : "";
        if (msg.contains("TOKEN_INVALID")) {
            manager.mainHandler.post(new SocketUpdateTask(manager, socket, 1));
        }
    }
}
