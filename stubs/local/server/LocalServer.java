/* Common part of the local stand-ins for the app's outside services (OpenIdServer: the sign-in server;
 * SyncServer: the sync REST server; BillingServer: the billing back end). Each is a JDK HttpServer on
 * 127.0.0.1 on a free port, with its state in memory. start() returns the base URL; servers passed to
 * start(...) are served on the same port (the app reaches sync and billing through one "apiBaseUrl").
 * main() starts all three for a start command and prints the settings that point the app at them. */
package local.server;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.util.StdDateFormat;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class LocalServer {

    /** The same settings as the app's ObjectMapper (ApiCommonsExtension): ISO dates with a colon in the zone. */
    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
            .enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE)
            .setDateFormat(new StdDateFormat().withColonInTimeZone(true));

    private HttpServer server;
    private ExecutorService executor;

    /** Adds this server's contexts to the given HTTP server. */
    protected abstract void mount(HttpServer server);

    /** Creates the (unstarted) HTTP server; OpenIdServer makes an HTTPS one. */
    protected HttpServer create(InetSocketAddress address) throws IOException {
        return HttpServer.create(address, 0);
    }

    /** Starts on a free port of 127.0.0.1, with the others on the same port; returns "http://127.0.0.1:PORT/". */
    public synchronized String start(LocalServer... alongside) {
        try {
            server = create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        mount(server);
        for (LocalServer other : alongside) {
            other.mount(server);
        }
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return baseUrl();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    protected String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    protected int port() {
        return server.getAddress().getPort();
    }

    // --- helpers for the handlers ---

    static Map<String, String> query(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    static Map<String, String> query(HttpExchange exchange) {
        return query(exchange.getRequestURI().getRawQuery());
    }

    static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static JsonNode jsonBody(HttpExchange exchange) throws IOException {
        return MAPPER.readTree(body(exchange));
    }

    /** The token of an "Authorization: Bearer ..." header, or null. */
    static String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.regionMatches(true, 0, "Bearer ", 0, 7) ? header.substring(7).trim() : null;
    }

    static void send(HttpExchange exchange, int status, Object json) throws IOException {
        byte[] bytes = json == null ? new byte[0] : MAPPER.writeValueAsBytes(json);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        sendBytes(exchange, status, bytes);
    }

    static void sendText(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        sendBytes(exchange, status, text.getBytes(StandardCharsets.UTF_8));
    }

    static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        sendBytes(exchange, 302, new byte[0]);
    }

    static void error(HttpExchange exchange, int status, String error) throws IOException {
        send(exchange, status, Map.of("error", error));
    }

    private static void sendBytes(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs a handler body; an unexpected failure becomes a 500 instead of a dropped connection. */
    interface Handler {
        void handle(HttpExchange exchange) throws Exception;
    }

    static com.sun.net.httpserver.HttpHandler guarded(Handler handler) {
        return exchange -> {
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                try {
                    error(exchange, 500, String.valueOf(e));
                } catch (IOException | RuntimeException ignored) {
                    // the response had already begun
                }
            } finally {
                exchange.close();
            }
        };
    }

    /** Start command: the three servers, until the process is stopped. Optional argument: a test user id. */
    public static void main(String[] args) throws InterruptedException {
        OpenIdServer openId = new OpenIdServer();
        if (args.length > 0) {
            openId.signInAs(args[0], args[0], args[0] + "@example.com");
        }
        String issuer = openId.start();
        String api = new SyncServer(openId).start(new BillingServer(openId));
        System.out.println("openIdIssuer=" + issuer);
        System.out.println("apiBaseUrl=" + api);
        Thread.currentThread().join();
    }
}
