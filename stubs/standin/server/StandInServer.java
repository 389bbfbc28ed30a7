/*
 * Stand-in server for the app's API (the one the app's R.string.server_url setting points at).
 * One small HTTP server on 127.0.0.1 that computes every answer from the made-up data file
 * london.json beside it (see AppApi). Other parts add their own handlers with route(...).
 * Run it alone from the project folder, after a build, with org.json from android-all on the class path:
 *   java -cp target/classes:<android-all jar> standin.server.StandInServer [port, default 18080]
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    /** The port in the app's server_url setting (src/main/res/values/api.xml). */
    public static final int DEFAULT_PORT = 18080;

    private final HttpServer http;
    private final ExecutorService executor;
    private final AppApi appApi;
    private final List<Map<String, String>> healthChecks = new CopyOnWriteArrayList<>();

    private StandInServer(HttpServer http, ExecutorService executor, AppApi appApi) {
        this.http = http;
        this.executor = executor;
        this.appApi = appApi;
    }

    /** Binds 127.0.0.1:port (0 = any free port), serves the app's API under /api, its web pages, and starts. */
    public static StandInServer start(int port) throws IOException {
        AppApi appApi = new AppApi(LondonData.load());
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        StandInServer server = new StandInServer(http, executor, appApi);
        server.route("/api", server.appApi);
        server.route("/mxd/call", ex -> { // the health check (R.string.healthcheck_url)
            server.healthChecks.add(query(ex));
            send(ex, 200, "application/json", "{\"status\":\"OK\"}");
        });
        Pages.register(server); // the web pages the app opens (Pages)
        SdkApi.register(server); // the beacon SDK's API, on its own HTTPS port too (SdkApi)
        http.start();
        return server;
    }

    /** Adds a handler for every request whose path starts with the given path. */
    public void route(String path, HttpHandler handler) {
        http.createContext(path, handler);
    }

    /** The clock the app's API answers by (the system clock unless set). */
    public void setClock(Clock clock) {
        appApi.clock = clock;
    }

    /** The query parameters of each health-check ping received, in order. */
    public List<Map<String, String>> healthChecks() {
        return healthChecks;
    }

    /** The query parameters of each push registration received, in order. */
    public List<Map<String, String>> registrations() {
        return appApi.registrations;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdown();
    }

    /** Writes a body with the given status and content type. */
    public static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    /** The decoded query parameters of a request, in order; a repeated name keeps its last value. */
    public static Map<String, String> query(HttpExchange ex) {
        Map<String, String> params = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StandInServer server = start(port);
        System.out.println("Stand-in server on http://127.0.0.1:" + server.port() + "/api");
        Thread.currentThread().join();
    }
}
