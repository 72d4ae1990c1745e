/*
 * Carries out one connection step for RealtimeManager, chosen by mode. Mode 0 runs on the
 * executor: it asks /app/realtime for socket settings, builds a socket.io client with listeners
 * attached, and hands it to the main thread through SocketUpdateTask. Mode 1 re-runs
 * updateConnection. Mode 2 drops the current socket after a token change and reconnects. Any other
 * mode, such as 3 from scheduleReconnect, calls updateConnection only when no socket is set.
 */
package app.realtime;

import android.content.Context;
import android.util.Log;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.Collections;

import org.json.JSONObject;

import settings.AppSettings;

public final class RealtimeTask implements Runnable {
    public RealtimeTask(RealtimeManager owner, int mode) { this.mode = mode; this.owner = owner; }
    public final int mode;
    public final RealtimeManager owner;

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                RealtimeManager self = owner;
                Context ctx = self.context;
                    String deviceToken = AppSettings.getDeviceToken(ctx);
                    // The device may have been unlinked between queuing and running this task.
                    if (deviceToken == null) return;
                    // This makes a blocking HTTP call, which is why mode 0 runs on the executor
                    // rather than the main thread.
                    JSONObject tokenResponse = RealtimeManager.requestJson(ctx, "/app/realtime", deviceToken);
                    boolean success = false;
                    if (tokenResponse != null) {
                        try {
                            success = tokenResponse.getBoolean("success");
                        } catch (Exception ex) { /* không có cờ */ }
                    }
                    // A null response, a missing flag and success=false all lead to a backoff
                    // retry.
                    if (!success) {
                        // Thiết bị đã bị huỷ (401 ở requestJson) hoặc lỗi mạng
                        self.scheduleReconnect();
                        return;
                    }
                    Socket s;
                    try {
                        // The path and the auth token come from the response, with defaults. The
                        // library's own reconnection, from 2 s up to 30 s, handles drops after the
                        // socket exists, while scheduleReconnect covers failures to create it.
                        IO.Options opts = IO.Options.builder()
                                .setPath(tokenResponse.optString("path", "/realtime/socket.io"))
                                .setAuth(Collections.singletonMap("token", tokenResponse.optString("token", "")))
                                .setReconnection(true).setReconnectionDelay(2000).setReconnectionDelayMax(30000)
                                .build();
                        // The server URL and namespace are concatenated, and the namespace
                        // defaults to "/notify".
                        s = IO.socket(tokenResponse.optString("url", "") + tokenResponse.optString("namespace", "/notify"), opts);
                        final Socket socket = s;
                        socket.on("ready", new SocketEventListener(self, 0));
                        socket.on("notify", new SocketEventListener(self, 1));
                        // Máy chủ từ chối handshake với TOKEN_INVALID → bỏ socket này
                        socket.on(Socket.EVENT_CONNECT_ERROR, new SocketErrorListener(self, socket));
                        // The socket is not connected here: the main-thread task decides whether
                        // to keep it and only then calls connect, so every listener is registered
                        // before connecting.
                        self.mainHandler.post(new SocketUpdateTask(self, socket, 0));
                    } catch (Exception ex) {
                        Log.w("LumoRealtime", "socket " + ex.getMessage());
                        // Errors from building the socket, such as a malformed URL, are logged and
                        // retried with backoff.
                        self.scheduleReconnect();
                    }
                    return;
            }
            case 1: {
                owner.updateConnection();
                return;
            }
            case 2: {
                RealtimeManager self = owner;
                if (self.socket != null) {
                    Socket old = self.socket;
                    // The field is cleared before the old socket is closed, so updateConnection
                    // sees null and creates a socket with the new token.
                    self.socket = null;
                    old.off();
                    old.close();
                }
                self.updateConnection();
                return;
            }
        }
        // Reached only for modes outside 0 to 2; an existing socket is left untouched.
        if (owner.socket == null) owner.updateConnection();
    }
}
