/*
 * Stand-in for the devops server (not the real host): the three endpoints the devops SDK
 * (com.pf.devops) calls under its server URL. It keeps the start-up records and the network-trace
 * reports it receives, and answers canUpload from its own sampling setting (canSample).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class Devops implements StandInServer.Module {

    /** The server's sampling setting: whether clients may upload network traces. */
    public volatile boolean canSample = true;

    private final List<Map<String, String>> startLogs = Collections.synchronizedList(new ArrayList<>());
    private final List<JsonObject> traces = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger canUploadAsks = new AtomicInteger();

    @Override
    public void install(StandInServer server) {
        server.http.createContext("/analysis/app/startLog", this::startLog);
        server.http.createContext("/analysis/config/canUpload", this::canUpload);
        server.http.createContext("/analysis/netTrace/report", this::report);
    }

    /** The start-up records received, each the form fields plus the appId and packageName headers. */
    public List<Map<String, String>> startLogs() {
        synchronized (startLogs) {
            return new ArrayList<>(startLogs);
        }
    }

    /** Every trace of every accepted report, in order of arrival. */
    public List<JsonObject> traces() {
        synchronized (traces) {
            return new ArrayList<>(traces);
        }
    }

    public int canUploadAsks() {
        return canUploadAsks.get();
    }

    private void startLog(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StandInServer.send(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        String body = new String(StandInServer.readBody(exchange), StandardCharsets.UTF_8);
        if (!hasCredentials(exchange)) {
            answer(exchange, 401, "appId and appSecret are required");
            return;
        }
        Map<String, String> record = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            record.put(key, value);
        }
        if (record.get("deviceId") == null || record.get("deviceId").isEmpty()) {
            answer(exchange, 400, "deviceId is required");
            return;
        }
        record.put("appId", exchange.getRequestHeaders().getFirst("appId"));
        record.put("packageName", exchange.getRequestHeaders().getFirst("packageName"));
        startLogs.add(record);
        answer(exchange, 0, "ok");
    }

    private void canUpload(HttpExchange exchange) throws IOException {
        canUploadAsks.incrementAndGet();
        StandInServer.readBody(exchange);
        if (!hasCredentials(exchange)) {
            answer(exchange, 401, "appId and appSecret are required");
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("canSample", canSample);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.add("data", data);
        StandInServer.sendJson(exchange, answer.toString());
    }

    /**
     * A well-formed report is a JSON array of traces, each an object with a non-empty url, a
     * method and a numeric dbId; it is kept whole, or refused whole.
     */
    private void report(HttpExchange exchange) throws IOException {
        String body = new String(StandInServer.readBody(exchange), StandardCharsets.UTF_8);
        if (!hasCredentials(exchange)) {
            answer(exchange, 401, "appId and appSecret are required");
            return;
        }
        List<JsonObject> received = new ArrayList<>();
        try {
            JsonElement parsed = JsonParser.parseString(body);
            if (!parsed.isJsonArray()) {
                answer(exchange, 400, "a JSON array of traces is required");
                return;
            }
            JsonArray array = parsed.getAsJsonArray();
            for (JsonElement element : array) {
                if (!element.isJsonObject() || !wellFormed(element.getAsJsonObject())) {
                    answer(exchange, 400, "each trace needs url, method and dbId");
                    return;
                }
                received.add(element.getAsJsonObject());
            }
        } catch (RuntimeException e) {
            answer(exchange, 400, "not JSON: " + e.getMessage());
            return;
        }
        traces.addAll(received);
        answer(exchange, 0, "ok");
    }

    private static boolean wellFormed(JsonObject trace) {
        return isString(trace, "url") && !trace.get("url").getAsString().isEmpty()
                && isString(trace, "method")
                && trace.has("dbId") && trace.get("dbId").isJsonPrimitive() && trace.get("dbId").getAsJsonPrimitive().isNumber();
    }

    private static boolean isString(JsonObject object, String key) {
        return object.has(key) && object.get(key).isJsonPrimitive() && object.get(key).getAsJsonPrimitive().isString();
    }

    private static boolean hasCredentials(HttpExchange exchange) {
        String appId = exchange.getRequestHeaders().getFirst("appId");
        String appSecret = exchange.getRequestHeaders().getFirst("appSecret");
        return appId != null && !appId.isEmpty() && appSecret != null && !appSecret.isEmpty();
    }

    private static void answer(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", message);
        StandInServer.sendJson(exchange, answer.toString());
    }
}
