/*
 * Stand-in for the face-check (identity) service the face screen calls (not the real host; it
 * compares no faces). POST /face/validate with JSON {"username", "idcard", "sceneCode", "image":
 * Base64 JPEG}: it keeps each request and checks that it is complete (the three fields set, the
 * image a JPEG); a complete one is answered {"success": true, "message": "验证通过", "requestId": n,
 * "sceneCode": ..., "username": ...}, an incomplete one with HTTP 400 {"success": false, "message":
 * "<what is missing>"}. The app reaches it through FaceValidate.getBaseUrl(), which follows the
 * server setting.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

public final class FaceCheck implements StandInServer.Module {

    /** A face check the service received. */
    public static final class Check {
        public final String username;
        public final String idcard;
        public final String sceneCode;
        /** The picture's bytes, or null when it is missing or not Base64. */
        public final byte[] image;

        Check(String username, String idcard, String sceneCode, byte[] image) {
            this.username = username;
            this.idcard = idcard;
            this.sceneCode = sceneCode;
            this.image = image;
        }
    }

    private final List<Check> checks = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void install(StandInServer server) {
        server.http.createContext("/face/validate", this::validate);
    }

    /** The checks received, in order of arrival. */
    public List<Check> checks() {
        synchronized (checks) {
            return new ArrayList<>(checks);
        }
    }

    private void validate(HttpExchange exchange) throws IOException {
        JsonObject request;
        try {
            request = JsonParser.parseString(new String(StandInServer.readBody(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            request = new JsonObject();
        }
        byte[] image = null;
        try {
            image = Base64.getMimeDecoder().decode(text(request, "image"));
        } catch (IllegalArgumentException ignored) {
            // not Base64: the picture counts as missing
        }
        Check check = new Check(text(request, "username"), text(request, "idcard"), text(request, "sceneCode"), image);
        int requestId;
        synchronized (checks) {
            checks.add(check);
            requestId = checks.size();
        }
        List<String> missing = new ArrayList<>();
        for (String field : new String[]{"username", "idcard", "sceneCode"}) {
            if (text(request, field).isEmpty()) {
                missing.add(field);
            }
        }
        if (image == null || image.length < 2 || (image[0] & 0xFF) != 0xFF || (image[1] & 0xFF) != 0xD8) {
            missing.add("image");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", missing.isEmpty());
        if (!missing.isEmpty()) {
            answer.addProperty("message", "缺少参数: " + String.join(", ", missing));
            StandInServer.send(exchange, 400, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        answer.addProperty("message", "验证通过");
        answer.addProperty("requestId", requestId);
        answer.addProperty("sceneCode", check.sceneCode);
        answer.addProperty("username", check.username);
        StandInServer.sendJson(exchange, answer.toString());
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) && object.get(name).isJsonPrimitive() ? object.get(name).getAsString() : "";
    }
}
