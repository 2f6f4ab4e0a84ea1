package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The dispatcher of the backend stand-in: one route per host and path (the test hosts of Common,
 * which the hosts file maps to the loopback address), each to a handler that answers JSON. Routes made
 * with {@link #auth} need the login token that OkHttpUtils sends as "authtoken" / "Authorization".
 */
final class Router implements HttpHandler {

    static final String ECO = "gateway-eco-test.example";
    static final String GATEWAY_TEST = "gateway-test.example";
    static final String OPEN_API = "open-api.example";
    static final String FILE_STORAGE = "file-storage-test.example";
    static final String PRINT = "print-test.example";

    /** Answers JSON, or the bytes of a stored file as a byte[]. */
    interface Handler {
        Object handle(Request req);
    }

    /** Thrown by a handler to answer with an HTTP status other than 200. */
    static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final transient JsonObject body;

        HttpError(int status, JsonObject body) {
            super(String.valueOf(body));
            this.status = status;
            this.body = body;
        }
    }

    private static final class Route {
        final Handler handler;
        final boolean auth;
        final boolean prefix;

        Route(Handler handler, boolean auth, boolean prefix) {
            this.handler = handler;
            this.auth = auth;
            this.prefix = prefix;
        }
    }

    private final Gson gson = new Gson();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final State state;

    Router(State state) {
        this.state = state;
    }

    /** A route open to anyone (device check, login, SMS code, ...). */
    void open(String host, String path, Handler handler) {
        routes.put(host + path, new Route(handler, false, false));
    }

    /** A route that needs a live session. */
    void auth(String host, String path, Handler handler) {
        routes.put(host + path, new Route(handler, true, false));
    }

    /** An open route for every path below the given one (e.g. an app id at the end). */
    void openPrefix(String host, String pathPrefix, Handler handler) {
        routes.put(host + pathPrefix, new Route(handler, false, true));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = exchange.getRequestURI().getPath();
            Route route = find(host + path);
            byte[] raw;
            try (InputStream in = exchange.getRequestBody()) {
                raw = in.readAllBytes();
            }
            if (route == null) {
                status = 404;
                answer = Reply.fail("接口不存在: " + host + path);
            } else {
                Request req = new Request(exchange.getRequestMethod(), host, path, exchange.getRequestHeaders(), raw);
                req.rawQuery = exchange.getRequestURI().getRawQuery();
                synchronized (state) {
                    answer = route.auth ? checkLogin(req) : null;
                    if (answer == null) {
                        answer = route.handler.handle(req);
                    }
                }
            }
        } catch (HttpError e) {
            status = e.status;
            answer = e.body;
        } catch (RuntimeException e) {
            status = 500;
            answer = Reply.fail("服务器内部错误: " + e);
        }
        boolean file = answer instanceof byte[];
        byte[] bytes = file ? (byte[]) answer : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", file ? "application/octet-stream" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Route find(String key) {
        Route route = routes.get(key);
        if (route != null) {
            return route;
        }
        for (Map.Entry<String, Route> e : routes.entrySet()) {
            if (e.getValue().prefix && key.startsWith(e.getKey())) {
                return e.getValue();
            }
        }
        return null;
    }

    /** Sets req.session, or returns the refusal that the screens recognise by its text. */
    private JsonObject checkLogin(Request req) {
        String token = req.header("authtoken");
        if (State.empty(token)) {
            token = req.header("Authorization");
        }
        if (State.empty(token)) {
            return Reply.unauthorized("获取登录信息为空，请重新登录");
        }
        JsonObject session = state.sessions.get(token.trim());
        if (session == null) {
            return Reply.unauthorized("无效的访问令牌，请重新登录");
        }
        req.session = session;
        return null;
    }
}
