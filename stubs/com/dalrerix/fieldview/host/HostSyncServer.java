// Stands in for the sync server the managed host's sync engine talks to (the server a project's
// sync settings name under the OneBridgeServer key): a plain HTTP server on this machine's
// loopback address, on a port the system picks, that answers a ping and opens sync sessions.
package com.dalrerix.fieldview.host;

import android.text.TextUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

/**
 * GET /sync/ping answers "OK". POST /sync/session with the form fields DeviceName and
 * DevicePassword answers "ServerTime=yyyy-MM-dd HH:mm:ss" (UTC) when both are given, else 401.
 * One server runs per process, started on first use.
 */
public final class HostSyncServer {

    public static final String PING_PATH = "/sync/ping";
    public static final String SESSION_PATH = "/sync/session";
    public static final String FIELD_DEVICE_NAME = "DeviceName";
    public static final String FIELD_DEVICE_PASSWORD = "DevicePassword";
    public static final String KEY_SERVER_TIME = "ServerTime";

    private static HttpServer server;

    private HostSyncServer() {
    }

    /**
     * "127.0.0.1:port" of the running server, the form the OneBridgeServer setting takes.
     */
    public static synchronized String getAddress() throws IOException {
        if (server == null) {
            HttpServer started = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            started.createContext(PING_PATH, HostSyncServer::ping);
            started.createContext(SESSION_PATH, HostSyncServer::session);
            started.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "host_sync_server");
                thread.setDaemon(true);
                return thread;
            }));
            started.start();
            server = started;
        }
        return server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    private static void ping(HttpExchange exchange) throws IOException {
        answer(exchange, 200, "OK");
    }

    private static void session(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange);
        if (!"POST".equals(exchange.getRequestMethod())
                || TextUtils.isEmpty(form.get(FIELD_DEVICE_NAME)) || TextUtils.isEmpty(form.get(FIELD_DEVICE_PASSWORD))) {
            answer(exchange, 401, "Device not authorised");
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        answer(exchange, 200, KEY_SERVER_TIME + "=" + format.format(new Date()));
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
