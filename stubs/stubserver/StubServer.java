package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the service's servers (every *.example host of the app), on 127.0.0.1.
 * Answers are computed from the data file stubs/data.json; each request is recorded for tests to read.
 * Paths of the hosts do not collide; "/?method=..." requests are told apart by their method.
 */
public class StubServer {

    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    public static class Request {
        public final String path;
        public final Map<String, String> query;
        public final String body;
        public final Map<String, String> cookies = new HashMap<>();
        public final Map<String, String> setCookies = new LinkedHashMap<>();
        public String contentType = "application/json; charset=utf-8";
        public int status = 200;

        Request(String path, Map<String, String> query, String body) {
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public String get(String key) {
            String value = query.get(key);
            return value == null ? "" : value;
        }
    }

    public final JsonObject data;
    public final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());
    private final Map<String, Handler> handlers = new HashMap<>();
    private HttpServer server;

    public StubServer() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        DanmakuStub.register(this);
        RoomStub.register(this);
        StatsStub.register(this);
        ListStub.register(this);
        AccountStub.register(this);
        UpdateStub.register(this);
        SearchStub.register(this);
        PanelStub.register(this);
    }

    /** The service's reply {errno: 0, errmsg: "", data} */
    public static JsonObject ok(JsonElement data) {
        JsonObject response = error(0, "");
        response.add("data", data);
        return response;
    }

    /** The service's error reply {errno, errmsg} */
    public static JsonObject error(int errno, String errmsg) {
        JsonObject response = new JsonObject();
        response.addProperty("errno", errno);
        response.addProperty("errmsg", errmsg);
        return response;
    }

    /** Registers a handler for a path, or for "/?method=name" */
    public StubServer on(String path, Handler handler) {
        handlers.put(path, handler);
        return this;
    }

    public StubServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public List<Request> received(String path) {
        List<Request> list = new ArrayList<>();
        synchronized (received) {
            for (Request request : received) {
                if (request.path.equals(path)) {
                    list.add(request);
                }
            }
        }
        return list;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            query.putAll(parse(body));
        }
        Request request = new Request(path, query, body);
        String cookieHeader = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookieHeader != null) {
            for (String pair : cookieHeader.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2) {
                    request.cookies.put(kv[0], kv[1]);
                }
            }
        }
        received.add(request);
        Handler handler = handlers.get("/".equals(path) && query.containsKey("method") ? "/?method=" + query.get("method") : path);
        byte[] out;
        try {
            Object result = handler == null ? null : handler.handle(request);
            if (result == null) {
                request.status = 404;
                out = "{\"errno\":404,\"errmsg\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
            } else {
                out = result instanceof byte[] ? (byte[]) result : result.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            request.status = 500;
            out = ("{\"errno\":500,\"errmsg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        for (Map.Entry<String, String> cookie : request.setCookies.entrySet()) {
            exchange.getResponseHeaders().add("Set-Cookie", cookie.getKey() + "=" + cookie.getValue() + "; Path=/");
        }
        exchange.getResponseHeaders().set("Content-Type", request.contentType);
        exchange.sendResponseHeaders(request.status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    static Map<String, String> parse(String query) throws UnsupportedEncodingException {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
