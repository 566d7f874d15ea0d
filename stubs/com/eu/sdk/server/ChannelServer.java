// Stand-in for the channel server that EUProxy.getAdInfo asks for an app's ad parameters; the
// real one can't be had here. A JDK HTTP server on 127.0.0.1 that keeps one JSON document of ad
// parameters per app id, set by POST /adParams?appID=... (the JSON as body) or setAdParams, and
// answers GET /getAdInfo?appID=... with it, or 404 and an error for an app it doesn't know.
// Run: java -cp target/classes com.eu.sdk.server.ChannelServer [port]   (default 18765)
package com.eu.sdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChannelServer {
    public static final int DEFAULT_PORT = 18765;

    private final HttpServer server;
    private final Map<String, String> adParams = new ConcurrentHashMap<String, String>();

    private ChannelServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/getAdInfo", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String json = adParams.get(appId(ex));
                if (json == null) {
                    answer(ex, 404, "{\"error\":\"unknown app\"}");
                } else {
                    answer(ex, 200, json);
                }
            }
        });
        server.createContext("/adParams", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String app = appId(ex);
                String body = read(ex.getRequestBody()).trim();
                if (!"POST".equals(ex.getRequestMethod()) || app == null || !body.startsWith("{")) {
                    answer(ex, 400, "{\"error\":\"POST a JSON object with ?appID=\"}");
                    return;
                }
                adParams.put(app, body);
                answer(ex, 200, "{\"ok\":true}");
            }
        });
        server.start();
    }

    /** Starts on 127.0.0.1:port (0 picks a free port). */
    public static ChannelServer start(int port) throws IOException {
        return new ChannelServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void setAdParams(String appId, String json) {
        adParams.put(appId, json);
    }

    public void stop() {
        server.stop(0);
    }

    private static String appId(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("appID=")) {
                    return URLDecoder.decode(pair.substring(6), "UTF-8");
                }
            }
        }
        return null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void answer(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ChannelServer s = start(port);
        System.out.println("channel server on http://127.0.0.1:" + s.getPort());
    }
}
