/*
 * Stand-in for the H5 home's crash report (not the real host), which the app sends over HTTPS
 * only: served on port+1 with the certificate of Tls, POST /travel/basicData/appPrintLog with
 * form fields (HttpApis.uploadExceptionLog). It keeps every report it receives. Starting it makes
 * this JVM trust its certificate (Tls.trustInThisJvm).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class CrashReports implements StandInServer.Module {

    public static final String CRASH_REPORT = "/travel/basicData/appPrintLog";

    private final List<Map<String, String>> crashReports = Collections.synchronizedList(new ArrayList<>());
    private HttpsServer https;

    @Override
    public void install(StandInServer server) throws IOException {
        try {
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", server.port + 1), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(Tls.serverContext()));
            Tls.trustInThisJvm();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        https.setExecutor(Executors.newCachedThreadPool());
        https.createContext(CRASH_REPORT, this::crashReport);
        https.start();
    }

    @Override
    public void stop() {
        https.stop(0);
    }

    /** The crash reports received (their form fields), in order of arrival. */
    public List<Map<String, String>> crashReports() {
        synchronized (crashReports) {
            return new ArrayList<>(crashReports);
        }
    }

    private void crashReport(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StandInServer.send(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> report = new LinkedHashMap<>();
        for (String pair : new String(StandInServer.readBody(exchange), StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            report.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        if (report.get("value") == null || report.get("value").isEmpty()) {
            StandInServer.send(exchange, 400, "text/plain", "value is required".getBytes(StandardCharsets.UTF_8));
            return;
        }
        crashReports.add(report);
        StandInServer.sendJson(exchange, "{\"code\":0}");
    }
}
