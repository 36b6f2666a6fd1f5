/*
 * Stand-in for the upload and file servers a page names (not the real hosts). POST /files/upload
 * keeps the multipart part "file" (as NativeComponent.choose_file_upload sends it) and answers
 * {"data":"<its URL>"}; POST /files/uploadFile keeps the part "fileData" (NativeComponent.upload_file)
 * and answers the posted fields back with the file's URL. GET /files/<id>/<name> serves each file it
 * holds: the uploaded ones and those a run places with put(). Any other path under /files/ is 404.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLDecoder;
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

public final class FileServer implements StandInServer.Module {

    private static final Pattern FILE_PATH = Pattern.compile("/files/(\\d+)/[^/]+");
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern DISPOSITION = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    /** A file the server holds: its name, contents and the text fields posted with it. */
    public static final class StoredFile {
        public final String name;
        public final byte[] bytes;
        public final Map<String, String> fields;
        public final String url;

        StoredFile(String name, byte[] bytes, Map<String, String> fields, String url) {
            this.name = name;
            this.bytes = bytes;
            this.fields = fields;
            this.url = url;
        }
    }

    private StandInServer server;
    private final List<StoredFile> files = Collections.synchronizedList(new ArrayList<>());
    private final List<StoredFile> uploads = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void install(StandInServer server) {
        this.server = server;
        server.http.createContext("/files/", this::handle);
    }

    /** Places a file on the server, as if uploaded earlier, and returns its URL. */
    public String put(String name, byte[] bytes) {
        return store(name, bytes, Collections.emptyMap()).url;
    }

    /** The files uploaded to the server, in order of arrival. */
    public List<StoredFile> uploads() {
        synchronized (uploads) {
            return new ArrayList<>(uploads);
        }
    }

    private StoredFile store(String name, byte[] bytes, Map<String, String> fields) {
        synchronized (files) {
            String url;
            try {
                url = server.baseUrl() + "/files/" + files.size() + "/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            StoredFile file = new StoredFile(name, bytes, fields, url);
            files.add(file);
            return file;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean post = "POST".equals(exchange.getRequestMethod());
        if (post && (path.equals("/files/upload") || path.equals("/files/uploadFile"))) {
            upload(exchange, path.equals("/files/upload") ? "file" : "fileData");
            return;
        }
        Matcher matcher = FILE_PATH.matcher(path);
        StoredFile file = null;
        if (!post && matcher.matches()) {
            int id = Integer.parseInt(matcher.group(1));
            synchronized (files) {
                file = id < files.size() ? files.get(id) : null;
            }
        }
        if (file == null) {
            StandInServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.name);
        if (file.name.toLowerCase().endsWith(".pdf")) {
            type = "application/pdf";
        }
        StandInServer.send(exchange, 200, type == null ? "application/octet-stream" : type, file.bytes);
    }

    /** Reads the multipart body: the file part named filePart and the text fields beside it. */
    private void upload(HttpExchange exchange, String filePart) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) {
            StandInServer.send(exchange, 400, "text/plain", "multipart/form-data expected".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        String fileName = null;
        byte[] bytes = null;
        Buffer body = new Buffer().write(StandInServer.readBody(exchange));
        try (MultipartReader reader = new MultipartReader(body, boundary.group(1))) {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                Map<String, String> disposition = new LinkedHashMap<>();
                Matcher attribute = DISPOSITION.matcher(String.valueOf(part.headers().get("Content-Disposition")));
                while (attribute.find()) {
                    disposition.put(attribute.group(1), attribute.group(2));
                }
                String name = disposition.get("name");
                if (filePart.equals(name) && disposition.containsKey("filename")) {
                    fileName = URLDecoder.decode(disposition.get("filename"), "UTF-8");
                    bytes = part.body().readByteArray();
                } else if (name != null) {
                    fields.put(name, part.body().readUtf8());
                }
            }
        }
        if (bytes == null || fileName.isEmpty()) {
            StandInServer.send(exchange, 400, "text/plain", ("a file part \"" + filePart + "\" is required").getBytes(StandardCharsets.UTF_8));
            return;
        }
        StoredFile file = store(fileName, bytes, fields);
        uploads.add(file);
        JsonObject answer = new JsonObject();
        if (filePart.equals("file")) {
            answer.addProperty("data", file.url);
        } else {
            JsonObject response = new JsonObject();
            response.addProperty("url", file.url);
            response.addProperty("fileName", fileName);
            response.addProperty("size", bytes.length);
            for (Map.Entry<String, String> field : fields.entrySet()) {
                response.addProperty(field.getKey(), field.getValue());
            }
            answer.addProperty("Result", true);
            answer.addProperty("Errcode", 0);
            answer.addProperty("ErrMessage", "");
            answer.add("Response", response);
        }
        StandInServer.sendJson(exchange, answer.toString());
    }
}
