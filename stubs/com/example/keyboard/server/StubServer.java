// Stand-in for the app's servers: one small HTTP server (JDK com.sun.net.httpserver) on this
// machine, with in-memory state, that routes each request by its Host header to the stand-in
// of the server the app addressed. The app reaches it through the system property app.server.
package com.example.keyboard.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StubServer {

    private final HttpServer server;
    private final Map<String, HttpHandler> hosts = new HashMap<>();

    public StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::dispatch);
    }

    /** A server with every stand-in host, started; port 0 takes a free port. */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        EarnServer earn = new EarnServer();
        s.host("account.example", new AccountServer());
        s.host("earn-api.example", earn);
        s.host("api.example", earn);
        s.host("127.0.0.1", new UploadServer());
        s.host("points.example", new PointsServer(earn));
        s.host("rewards.example", new RewardsServer(earn));
        s.host("theme-api.example", new ThemeServer());
        s.server.start();
        return s;
    }

    public StubServer host(String name, HttpHandler handler) {
        hosts.put(name, handler);
        return this;
    }

    /** host:port, the value of the app's setting app.server. */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        HttpHandler handler = hosts.get(host);
        try {
            if (handler == null) {
                reply(exchange, 404, "text/plain", "no server " + host);
            } else {
                handler.handle(exchange);
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    public static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The query string's parameters, or a form body's when it has no query. */
    public static Map<String, String> params(String encoded) {
        Map<String, String> map = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return map;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    public static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        reply(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server on " + s.address() + "; run the app with -Dapp.server=" + s.address());
    }
}
