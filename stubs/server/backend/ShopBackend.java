// Stand-in for the shop's backend server (HTTP API and Socket.IO), which this project cannot have.
package backend;

import com.corundumstudio.socketio.AuthTokenResult;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ShopBackend {
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> devices = ConcurrentHashMap.newKeySet();
    private final Map<String, String> socketTokens = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> notifications = new ArrayList<>();
    private final ObjectMapper json = new ObjectMapper();
    private final SecureRandom random = new SecureRandom();
    private int httpPort, socketPort;
    private HttpServer http;
    private SocketIOServer io;
    private SocketIONamespace notify;

    public ShopBackend start() {
        try {
            try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) { socketPort = s.getLocalPort(); }
            Configuration config = new Configuration();
            config.setHostname("127.0.0.1");
            config.setPort(socketPort);
            config.setContext("/realtime/socket.io");
            io = new SocketIOServer(config);
            notify = io.addNamespace("/notify");
            notify.addAuthTokenListener((auth, client) -> validToken(auth)
                    ? AuthTokenResult.AuthTokenResultSuccess : new AuthTokenResult(false, Map.of("message", "TOKEN_INVALID")));
            notify.addConnectListener(client -> {
                if (validToken(client.getHandshakeData().getAuthToken())) client.sendEvent("ready");
                else client.disconnect();
            });
            io.start();
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
            http.createContext("/", this::handle);
            http.start();
            httpPort = http.getAddress().getPort();
            return this;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean validToken(Object auth) {
        Object token = auth instanceof Map ? ((Map<?, ?>) auth).get("token") : null;
        return token != null && socketTokens.containsValue(token.toString());
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (io != null) io.stop();
    }

    public String baseUrl() { return "http://127.0.0.1:" + httpPort; }

    public void addDevice(String token) { devices.add(token); }

    public long push(String title, String body, String url) {
        Map<String, Object> n = new LinkedHashMap<>();
        synchronized (notifications) {
            n.put("id", (long) notifications.size() + 1);
            n.put("title", title);
            n.put("body", body);
            n.put("url", url.startsWith("/") ? baseUrl() + url : url);
            notifications.add(n);
        }
        notify.getBroadcastOperations().sendEvent("notify", n);
        return (Long) n.get("id");
    }

    private void handle(HttpExchange ex) throws IOException {
        try (InputStream ignored = ex.getRequestBody()) {
            String device = ex.getRequestHeaders().getFirst("X-Quadaro-Device");
            String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getQuery();
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + device);
            Map<String, Object> out = new LinkedHashMap<>();
            int status = 200;
            if (!path.equals("/app/realtime") && !path.equals("/app/notifications")) status = 404;
            else if (device == null || !devices.contains(device)) status = 401;
            else if (path.equals("/app/realtime")) {
                out.put("success", true);
                out.put("url", "http://127.0.0.1:" + socketPort);
                out.put("path", "/realtime/socket.io");
                out.put("namespace", "/notify");
                out.put("token", socketTokens.computeIfAbsent(device, d -> {
                    byte[] b = new byte[16];
                    random.nextBytes(b);
                    return HexFormat.of().formatHex(b);
                }));
            } else {
                long after = 0;
                if (query != null) for (String p : query.split("&"))
                    if (p.startsWith("after=")) after = Long.parseLong(p.substring(6));
                List<Map<String, Object>> items = new ArrayList<>();
                synchronized (notifications) {
                    for (int i = notifications.size() - 1; i >= 0 && items.size() < 20; i--)
                        if ((Long) notifications.get(i).get("id") > after) items.add(notifications.get(i));
                    out.put("success", true);
                    out.put("items", items);
                    out.put("latest", (long) notifications.size());
                }
            }
            if (status != 200) { out.clear(); out.put("success", false); out.put("error", status == 401 ? "DEVICE_UNKNOWN" : "NOT_FOUND"); }
            byte[] bytes = json.writeValueAsBytes(out);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
        }
    }
}
