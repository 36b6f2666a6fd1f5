/*
 * Stand-in for the device API of the H5 home (not the real host), under the home /travel/:
 * POST Account/BindDevice keeps the push binding each device sends (its form fields) and answers
 * with it; POST Resource/NavigationBar (the custom-resource API a page names to
 * DeviceApp.res_update) serves the navigation-bar resources the server holds, both in the
 * {"response": ...} envelope (NetworkResponse).
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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

public final class DeviceApi implements StandInServer.Module {

    /** The H5 home's path; the app joins its API paths to it. */
    private static final String HOME = "/travel/";
    /** The custom-resource API, relative to the home, as a page hands it to res_update. */
    public static final String RESOURCE_API = "/Resource/NavigationBar";

    private final Map<String, Map<String, String>> bindings = Collections.synchronizedMap(new LinkedHashMap<>());
    private volatile JsonObject resources = new JsonObject();
    private final AtomicInteger resourceFetches = new AtomicInteger();

    @Override
    public void install(StandInServer server) {
        server.http.createContext(HOME + "Account/BindDevice", this::bindDevice);
        server.http.createContext(HOME + RESOURCE_API.substring(1), this::resources);
    }

    /** The binding kept for a device, by the push_token it sent (the latest one wins), or null. */
    public Map<String, String> binding(String pushToken) {
        return bindings.get(pushToken);
    }

    /** Every device's binding, in order of first arrival. */
    public List<Map<String, String>> bindings() {
        synchronized (bindings) {
            return new ArrayList<>(bindings.values());
        }
    }

    /**
     * Publishes the custom resources the API serves from now on: {"deleteNativeResource":bool,
     * "loading":"<Base64>","bar":{"back","close","home":"<Base64>","background","foreground",
     * "foregroundS":ARGB int}}.
     */
    public void publish(JsonObject resources) {
        this.resources = resources.deepCopy();
    }

    /** How many times the resources were fetched. */
    public int resourceFetches() {
        return resourceFetches.get();
    }

    private void bindDevice(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StandInServer.send(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> form = form(new String(StandInServer.readBody(exchange), StandardCharsets.UTF_8));
        String device = form.get("push_token");
        if (device == null || device.isEmpty()) {
            StandInServer.send(exchange, 400, "text/plain", "push_token is required".getBytes(StandardCharsets.UTF_8));
            return;
        }
        bindings.put(device, form);
        JsonObject binding = new JsonObject();
        form.forEach(binding::addProperty);
        StandInServer.sendJson(exchange, envelope(binding).toString());
    }

    private void resources(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StandInServer.send(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        StandInServer.readBody(exchange);
        resourceFetches.incrementAndGet();
        StandInServer.sendJson(exchange, envelope(resources).toString());
    }

    private static JsonObject envelope(JsonElement response) {
        JsonObject answer = new JsonObject();
        answer.add("response", response);
        return answer;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }
}
