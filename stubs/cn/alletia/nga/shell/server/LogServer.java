/*
 * Stand-in for the log server that the ad SDK shell's StatReporter posts to (API sdk.shell.log).
 * A small JDK HTTP server on 127.0.0.1: it reads each JSON request, keeps its logs, and answers
 * in the form ApiResponse.parse reads: state code 2000000, or 50000012 with data.forbiddenActions
 * listing the actions it was told to refuse (their logs are not kept). Gzips the answer when the
 * client accepts gzip.
 */
package cn.alletia.nga.shell.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogServer {

    public static final String API = "sdk.shell.log";

    private final HttpServer server;
    private final Set<String> refused = new CopyOnWriteArraySet<String>();
    private final List<JSONObject> requests = new CopyOnWriteArrayList<JSONObject>();
    private final List<String> logs = new CopyOnWriteArrayList<String>();

    /** Port 0 takes a free port. */
    public LogServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public LogServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL to set as ServerConfig.baseUrl. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** From now on, logs of this action are refused. */
    public void refuse(String action) {
        refused.add(action);
    }

    /** Every request body received, in order. */
    public List<JSONObject> requests() {
        return new ArrayList<JSONObject>(requests);
    }

    /** The log lines kept (all but the refused ones). */
    public List<String> logs() {
        return new ArrayList<String>(logs);
    }

    /** The value of a key in a log line "`k=v`k2=v2`", or null. */
    public static String field(String log, String key) {
        for (String pair : log.split("`")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return pair.substring(eq + 1);
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!exchange.getRequestURI().getPath().endsWith("/" + API)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            JSONObject request = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            requests.add(request);
            JSONArray received = request.getJSONObject("data").getJSONArray("logs");
            JSONArray forbidden = new JSONArray();
            for (int i = 0; i < received.length(); i++) {
                String log = received.getString(i);
                String action = field(log, "action");
                if (action != null && refused.contains(action)) {
                    forbidden.put(action);
                } else {
                    logs.add(log);
                    System.out.println("log from " + request.getJSONObject("data").optString("appId") + ": " + log);
                }
            }
            JSONObject state = new JSONObject();
            JSONObject answer = new JSONObject().put("state", state);
            if (forbidden.length() > 0) {
                state.put("code", 50000012).put("msg", "forbidden actions");
                answer.put("data", new JSONObject().put("forbiddenActions", forbidden));
            } else {
                state.put("code", 2000000).put("msg", "ok");
                answer.put("data", new JSONObject().put("received", received.length()));
            }
            send(exchange, 200, answer.toString());
        } catch (Exception e) {
            send(exchange, 400, String.valueOf(e.getMessage()));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(body);
            }
            body = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }

    /** Usage: LogServer [port (default 8788)] [refused action ...] */
    public static void main(String[] args) throws IOException {
        LogServer server = new LogServer(args.length > 0 ? Integer.parseInt(args[0]) : 8788);
        server.refused.addAll(Arrays.asList(args).subList(Math.min(1, args.length), args.length));
        server.start();
        System.out.println("log server on " + server.baseUrl() + API + ", refusing " + server.refused);
    }
}
