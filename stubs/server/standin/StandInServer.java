/*
 * Stand-in server (not the real hosts): one small program, run on this machine, that does the real
 * work of the hosts the app talks to. Each host is a Module in this package that keeps what it
 * receives and answers from it. The app is pointed here by the system property "crec.server"
 * (the base URL, http://127.0.0.1:<port>); the ports after it serve what is not plain HTTP:
 * port+1 HTTPS, port+2 the analytics TCP collector, port+3 SMTP (implicit TLS).
 *
 * Alone: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.StandInServer [-Dexec.args=PORT]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

public final class StandInServer {

    /** One host the app talks to. */
    public interface Module {
        void install(StandInServer server) throws IOException;

        default void stop() {
        }
    }

    /** The hosts served; each is installed at start. */
    private static final List<Supplier<Module>> MODULES = List.of(
            CrashReports::new,
            Mail::new,
            Devops::new,
            UbtCollector::new,
            DeviceApi::new,
            H5Site::new,
            FaceCheck::new,
            PictureUploads::new,
            FileServer::new);

    public static final String SETTING = "crec.server";

    public final int port;
    public final HttpServer http;
    private final List<Module> modules = new ArrayList<>();

    private StandInServer(int port) throws IOException {
        this.port = port;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts on the given port, or on a free run of four ports when port is 0. */
    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port == 0 ? freePorts() : port);
        for (Supplier<Module> factory : MODULES) {
            Module module = factory.get();
            module.install(server);
            server.modules.add(module);
        }
        server.http.start();
        return server;
    }

    /** Starts and points the app at it through the setting. */
    public static StandInServer startForApp() throws IOException {
        StandInServer server = start(0);
        System.setProperty(SETTING, server.baseUrl());
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    @SuppressWarnings("unchecked")
    public <T extends Module> T module(Class<T> type) {
        for (Module module : modules) {
            if (type.isInstance(module)) {
                return (T) module;
            }
        }
        throw new IllegalStateException("no module " + type.getName());
    }

    public void stop() {
        for (Module module : modules) {
            module.stop();
        }
        http.stop(0);
    }

    private static int freePorts() {
        Random random = new Random();
        for (int attempt = 0; attempt < 100; attempt++) {
            int base = 20000 + random.nextInt(40000);
            if (free(base) && free(base + 1) && free(base + 2) && free(base + 3)) {
                return base;
            }
        }
        throw new IllegalStateException("no free ports");
    }

    private static boolean free(int port) {
        try (ServerSocket socket = new ServerSocket(port, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static byte[] readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("stand-in server at " + server.baseUrl() + " (set -D" + SETTING + "=" + server.baseUrl() + ")");
        Thread.currentThread().join();
    }
}
