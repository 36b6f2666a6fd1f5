/*
 * Stand-in for the picture upload server a page names (not the real host). POST /pictures/upload
 * with multipart form data (as UploadPicturesTask and UploadUtil send it) keeps the part "file" with
 * the text fields beside it and answers {"data": "<the picture's URL>"}; GET of that URL serves the
 * picture back. A request without a file part is answered 400.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MultipartReader;
import okio.Buffer;

public final class PictureUploads implements StandInServer.Module {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private static final Pattern PICTURE = Pattern.compile("/pictures/(\\d+)/[^/]+");

    /** An uploaded picture: its file name, bytes, the text fields sent with it and its URL. */
    public static final class Upload {
        public final String name;
        public final byte[] bytes;
        public final Map<String, String> fields;
        public final String url;

        Upload(String name, byte[] bytes, Map<String, String> fields, String url) {
            this.name = name;
            this.bytes = bytes;
            this.fields = fields;
            this.url = url;
        }
    }

    private StandInServer server;
    private final List<Upload> uploads = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void install(StandInServer server) {
        this.server = server;
        server.http.createContext("/pictures/", this::handle);
    }

    /** The upload address to give the app. */
    public String uploadUrl() {
        return server.baseUrl() + "/pictures/upload";
    }

    /** The pictures uploaded, in order of arrival. */
    public List<Upload> uploads() {
        synchronized (uploads) {
            return new ArrayList<>(uploads);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod()) && path.equals("/pictures/upload")) {
            upload(exchange);
            return;
        }
        Matcher picture = PICTURE.matcher(path);
        Upload found = null;
        if (picture.matches()) {
            int index = Integer.parseInt(picture.group(1));
            synchronized (uploads) {
                found = index < uploads.size() ? uploads.get(index) : null;
            }
        }
        if (found == null) {
            StandInServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            StandInServer.send(exchange, 200, "image/jpeg", found.bytes);
        }
    }

    private void upload(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = BOUNDARY.matcher(contentType == null ? "" : contentType);
        String name = null;
        byte[] bytes = null;
        Map<String, String> fields = new LinkedHashMap<>();
        if (boundary.find()) {
            Buffer body = new Buffer().write(StandInServer.readBody(exchange));
            try (MultipartReader reader = new MultipartReader(body, boundary.group(1))) {
                MultipartReader.Part part;
                while ((part = reader.nextPart()) != null) {
                    Map<String, String> disposition = new LinkedHashMap<>();
                    Matcher attribute = ATTRIBUTE.matcher(String.valueOf(part.headers().get("Content-Disposition")));
                    while (attribute.find()) {
                        disposition.put(attribute.group(1), attribute.group(2));
                    }
                    if ("file".equals(disposition.get("name")) && disposition.containsKey("filename")) {
                        name = disposition.get("filename");
                        bytes = part.body().readByteArray();
                    } else if (disposition.containsKey("name")) {
                        fields.put(disposition.get("name"), part.body().readUtf8());
                    }
                }
            }
        }
        if (bytes == null) {
            StandInServer.send(exchange, 400, "text/plain", "a file part \"file\" is required".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Upload upload;
        synchronized (uploads) {
            String url = server.baseUrl() + "/pictures/" + uploads.size() + "/"
                    + URLEncoder.encode(name.isEmpty() ? "picture.jpg" : name, "UTF-8").replace("+", "%20");
            upload = new Upload(name, bytes, fields, url);
            uploads.add(upload);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("data", upload.url);
        StandInServer.sendJson(exchange, answer.toString());
    }
}
