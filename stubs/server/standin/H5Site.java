/*
 * Stand-in for the travel H5 site and the app's API (not the real hosts). Serves the site from the
 * folder stubs/server/site (the app's H5 home is /travel/), the H5 version derived from the site's
 * files (/travel/version.txt), the update check (/corpApi/basic/getAppVersion) against the release
 * it holds, that release's APK file (/download/...) and the log upload (/corpApi/basic/uploadLog),
 * keeping the logs it receives.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class H5Site implements StandInServer.Module {

    /** The folder served under /; a system property may point elsewhere. */
    public static final Path SITE = Paths.get(System.getProperty("standin.site", "stubs/server/site"));
    private static final String API = "/corpApi/basic/";

    private StandInServer server;
    private volatile Release release = new Release("1.0.0", false, "", apk("1.0.0"));
    private final List<JsonObject> logs = Collections.synchronizedList(new ArrayList<>());

    /** The app release the update check offers. */
    public static final class Release {
        public final String versionName;
        public final boolean forceUpdate;
        public final String info;
        public final byte[] apk;

        Release(String versionName, boolean forceUpdate, String info, byte[] apk) {
            this.versionName = versionName;
            this.forceUpdate = forceUpdate;
            this.info = info;
            this.apk = apk;
        }

        public String fileName() {
            return "Crec" + versionName + ".apk";
        }
    }

    @Override
    public void install(StandInServer server) {
        this.server = server;
        server.http.createContext("/", this::site);
        server.http.createContext(API + "getAppVersion", this::appVersion);
        server.http.createContext(API + "uploadLog", this::uploadLog);
        server.http.createContext("/download/", this::download);
    }

    /** Publishes a release: the update check offers it to older apps, with its APK. */
    public Release publish(String versionName, boolean forceUpdate, String info) {
        release = new Release(versionName, forceUpdate, info, apk(versionName));
        return release;
    }

    public Release release() {
        return release;
    }

    /** The logs received by uploadLog, in order of arrival. */
    public List<JsonObject> logs() {
        synchronized (logs) {
            return new ArrayList<>(logs);
        }
    }

    /** The H5 version: the first 12 hex digits of the SHA-1 of the site's file names and contents. */
    public static String h5Version() throws IOException {
        try (Stream<Path> files = Files.walk(SITE)) {
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            for (Path file : files.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                sha.update(SITE.relativize(file).toString().getBytes(StandardCharsets.UTF_8));
                sha.update(Files.readAllBytes(file));
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : sha.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.substring(0, 12);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void site(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/version.txt")) {
            StandInServer.send(exchange, 200, "text/plain", h5Version().getBytes(StandardCharsets.UTF_8));
            return;
        }
        Path file = SITE.resolve(path.substring(1)).normalize();
        if (Files.isDirectory(file)) {
            file = file.resolve("index.html");
        }
        if (!file.startsWith(SITE) || !Files.isRegularFile(file)) {
            StandInServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".html") ? "text/html; charset=utf-8"
                : name.endsWith(".js") ? "application/javascript" : name.endsWith(".css") ? "text/css"
                : "application/octet-stream";
        StandInServer.send(exchange, 200, type, Files.readAllBytes(file));
    }

    private void appVersion(HttpExchange exchange) throws IOException {
        JsonObject request = body(exchange);
        String asked = request == null || !request.has("versionName") ? "" : request.get("versionName").getAsString();
        Release offered = release;
        JsonObject data = new JsonObject();
        if (compare(offered.versionName, asked) > 0) {
            JsonObject update = new JsonObject();
            update.addProperty("versionName", offered.versionName);
            update.addProperty("downloadUrl", server.baseUrl() + "/download/" + offered.fileName());
            update.addProperty("forceUpdate", offered.forceUpdate);
            update.addProperty("info", offered.info);
            data.add("appUpdate", update);
        }
        StandInServer.sendJson(exchange, envelope(data).toString());
    }

    private void uploadLog(HttpExchange exchange) throws IOException {
        JsonObject log = body(exchange);
        if (log == null) {
            JsonObject answer = envelope(null);
            answer.addProperty("code", 1);
            answer.addProperty("message", "a JSON log is required");
            StandInServer.sendJson(exchange, answer.toString());
            return;
        }
        logs.add(log);
        StandInServer.sendJson(exchange, envelope(null).toString());
    }

    private void download(HttpExchange exchange) throws IOException {
        Release offered = release;
        if (!exchange.getRequestURI().getPath().equals("/download/" + offered.fileName())) {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        StandInServer.send(exchange, 200, "application/vnd.android.package-archive", offered.apk);
    }

    private static JsonObject envelope(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("message", "");
        answer.add("data", data);
        return answer;
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            return null;
        }
        try {
            JsonElement json = JsonParser.parseString(new String(StandInServer.readBody(exchange), StandardCharsets.UTF_8));
            return json.isJsonObject() ? json.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Compares dotted version names by their numbers: 1.10.0 is newer than 1.9. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(number(x, i), number(y, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].replaceAll("\\D.*", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The release's package: a zip holding its version (the installer is not run here). */
    private static byte[] apk(String versionName) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("assets/release.txt"));
                zip.write(versionName.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
