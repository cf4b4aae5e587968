// Stands in for the app's servers (backend API, login gateway, web pages, Alibaba OSS, Youdao OCR, pen vendor firmware server): one in-process JDK HTTP server on a free loopback port.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * {@code BackendServer.start(dataDir)} serves everything under {@link #baseUrl()}; {@link #stop()} ends it.
 * Under the data folder: oss/BUCKET/KEY objects, files/doc/ generated documents, tmp/ OCR images, and read when present:
 * firmware/MODEL/VERSION.ext pen firmware, releases/VERSION.txt app releases.
 */
public final class BackendServer {
    /** One parsed request: path without outer or doubled slashes, query and form (or flat JSON) parameters. */
    static final class Req {
        final String method, path;
        final Map<String, String> p = new LinkedHashMap<>();
        final Headers headers;
        final byte[] body;

        Req(String method, String path, Headers headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        String get(String key) {
            String v = p.get(key);
            return v == null ? "" : v;
        }

        long num(String key, long def) {
            try {
                return (long) Double.parseDouble(get(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    static final class Resp {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Resp json(JsonElement j) {
            return new Resp(200, "application/json;charset=utf-8", j.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Resp text(int status, String type, String s) {
            return new Resp(status, type, s.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Path dataDir;
    private final String baseUrl;
    final ObjectStore oss;
    final Api api;
    final Ocr ocr;

    private BackendServer(Path dataDir) throws IOException {
        this.dataDir = Files.createDirectories(dataDir);
        // The server binds only to the loopback interface on a port the system picks, so unlike
        // the remote services it imitates, it can be reached only from this machine and at a
        // different address on each start.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        oss = new ObjectStore(this);
        api = new Api(this);
        ocr = new Ocr(this);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static BackendServer start(Path dataDir) throws IOException {
        return new BackendServer(dataDir);
    }

    /** "http://127.0.0.1:PORT/" */
    public String baseUrl() {
        return baseUrl;
    }

    public Path dataDir() {
        return dataDir;
    }

    /** How many usage records (note/addOperateRecord) of a type the user has sent: 1 scan note, 2 OCR. */
    public int operations(String uid, int type) {
        return api.operations(uid, type);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            // a base URL ending in "/" joined with "/docs/..." gives "//docs/...", which URI reads as an authority
            URI uri = ex.getRequestURI();
            String raw = (uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "") + uri.getRawPath();
            String path = Stream.of(raw.split("/")).filter(s -> !s.isEmpty())
                    .map(s -> URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8)).collect(Collectors.joining("/"));
            Req r = new Req(ex.getRequestMethod(), path, ex.getRequestHeaders(), ex.getRequestBody().readAllBytes());
            parse(r, ex.getRequestURI().getRawQuery());
            String type = "POST".equals(r.method) ? String.valueOf(r.headers.getFirst("Content-Type")) : "";
            if (type.contains("x-www-form-urlencoded")) {
                parse(r, new String(r.body, StandardCharsets.UTF_8));
            } else if (type.contains("json") && r.body.length > 0) {
                JsonElement j = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8));
                if (j.isJsonObject()) {
                    j.getAsJsonObject().entrySet().forEach(e -> r.p.putIfAbsent(e.getKey(),
                            e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
                }
            }
            resp = route(r);
        } catch (Exception e) {
            e.printStackTrace();
            resp = Resp.text(500, "text/plain", String.valueOf(e));
        }
        Headers h = ex.getResponseHeaders();
        if (resp.type != null) {
            h.set("Content-Type", resp.type);
        }
        resp.headers.forEach(h::set);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (head) {
            h.set("Content-Length", String.valueOf(resp.body.length));
        }
        ex.sendResponseHeaders(resp.status, head || resp.body.length == 0 ? -1 : resp.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) {
                out.write(resp.body);
            }
        }
    }

    /** Later copies of a name do not replace the first (the client appends appId/serVer to what is there). */
    private static void parse(Req r, String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            r.p.putIfAbsent(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private Resp route(Req r) throws IOException {
        String first = r.path.contains("/") ? r.path.substring(0, r.path.indexOf('/')) : r.path;
        if (oss.isBucket(first)) {
            return oss.handle(r, r.path.substring(first.length()).replaceFirst("^/", ""));
        }
        if (!r.get("OSSAccessKeyId").isEmpty() || String.valueOf(r.headers.getFirst("Authorization")).startsWith("OSS ")) {
            // the SDK treats a non-aliyuncs host as the bucket's own domain (CNAME): no bucket in the path
            return oss.handle(r, r.path);
        }
        switch (first) {
            case "ocrapi":
                return Resp.json(ocr.recognize(r));
            case "bpen":
                return firmware(r);
            case "files":
            case "langpacks":
                return download(r);
            case "docs":
            case "yibiji":
            case "static":
                return page(r.path);
            default:
                Resp api = this.api.call(r);
                return api != null ? api : Resp.text(404, "text/plain", "no such endpoint: " + r.path);
        }
    }

    /** Path of a file under the data folder, or null when the name climbs out of it. */
    Path inData(String first, String rest) {
        Path root = dataDir.resolve(first).normalize();
        Path p = root.resolve(rest).normalize();
        return p.startsWith(root) ? p : null;
    }

    private Resp fileResp(Path p) throws IOException {
        if (p == null || !Files.isRegularFile(p)) {
            return Resp.text(404, "text/plain", "not found");
        }
        String type = URLConnection.guessContentTypeFromName(p.getFileName().toString());
        return new Resp(200, type == null ? "application/octet-stream" : type, Files.readAllBytes(p));
    }

    /** files/...: generated documents; langpacks/LANG.zip: a recognition language pack. */
    private Resp download(Req r) throws IOException {
        String rest = r.path.substring(r.path.indexOf('/') + 1);
        if (r.path.startsWith("files/")) {
            return fileResp(inData("files", rest));
        }
        byte[] zip = languagePack(rest.replaceAll("\\.zip$", ""));
        return zip == null ? Resp.text(404, "text/plain", "no pack") : new Resp(200, "application/zip", zip);
    }

    /** A pack unzips to LANG/conf/LANG.conf (naming the language and its resource folder) and LANG/resources/LANG/. */
    byte[] languagePack(String lang) throws IOException {
        if (!Api.LANGUAGES.containsKey(lang)) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(lang + "/conf/" + lang + ".conf"));
            zip.write(("Bundle-Name: " + lang + "\nLanguage: " + Api.LANGUAGES.get(lang)[0] + "\nResources: ../resources/" + lang + "/\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry(lang + "/resources/" + lang + "/"));
        }
        return bytes.toByteArray();
    }

    /**
     * The pen vendor's firmware server. POST bpen/firmware/check with curFirmwareVersion, mac, penName (JSON or
     * form) answers {code:"200", response:"{newstFirmware, fileurl}"} for the newest file in firmware/MODEL/,
     * MODEL being the longest folder name the pen name starts with; code "404" when there is none.
     * GET bpen/firmware/MODEL/FILE downloads it.
     */
    private Resp firmware(Req r) throws IOException {
        if (r.path.equals("bpen/firmware/check")) {
            String pen = r.get("penName").toLowerCase();
            File[] models = dataDir.resolve("firmware").toFile().listFiles(File::isDirectory);
            File model = null;
            for (File m : models == null ? new File[0] : models) {
                if (pen.startsWith(m.getName().toLowerCase()) && (model == null || m.getName().length() > model.getName().length())) {
                    model = m;
                }
            }
            File newest = null;
            for (File f : model == null || model.listFiles() == null ? new File[0] : model.listFiles(File::isFile)) {
                if (newest == null || compareVersions(version(f), version(newest)) > 0) {
                    newest = f;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("code", newest == null ? "404" : "200");
            if (newest != null) {
                JsonObject data = new JsonObject();
                data.addProperty("newstFirmware", version(newest));
                // A pen already on the newest firmware gets no file to download.
                data.addProperty("fileurl", compareVersions(version(newest), r.get("curFirmwareVersion")) > 0
                        ? baseUrl + "bpen/firmware/" + model.getName() + "/" + newest.getName() : "");
                o.addProperty("response", data.toString());
            }
            return Resp.json(o);
        }
        return fileResp(r.path.startsWith("bpen/firmware/") ? inData("firmware", r.path.substring(14)) : null);
    }

    private static String version(File f) {
        String n = f.getName();
        return n.contains(".") && !Character.isDigit(n.charAt(n.lastIndexOf('.') + 1)) ? n.substring(0, n.lastIndexOf('.')) : n;
    }

    /** Compares dotted versions number by number: "1.10" > "1.9"; non-digits are ignored. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long u = i < x.length ? digits(x[i]) : 0, v = i < y.length ? digits(y[i]) : 0;
            if (u != v) {
                return Long.compare(u, v);
            }
        }
        return 0;
    }

    private static long digits(String s) {
        String d = s.replaceAll("\\D", "");
        return d.isEmpty() ? 0 : Long.parseLong(d.length() > 18 ? d.substring(0, 18) : d);
    }

    /** Releases are releases/VERSION.txt: an optional first line "force", then the notes. Newest first. */
    List<String[]> releases() throws IOException {
        File[] files = dataDir.resolve("releases").toFile().listFiles((d, n) -> n.endsWith(".txt"));
        List<String[]> list = new ArrayList<>();
        for (File f : files == null ? new File[0] : files) {
            String text = Files.readString(f.toPath()).trim();
            boolean force = text.startsWith("force");
            list.add(new String[]{f.getName().replaceAll("\\.txt$", ""), force ? "force" : "", force ? text.substring(5).trim() : text});
        }
        list.sort((a, b) -> compareVersions(b[0], a[0]));
        return list;
    }

    /** The app's web pages: agreement, privacy policy and the update notes built from the releases. */
    private Resp page(String path) throws IOException {
        String title;
        StringBuilder body = new StringBuilder();
        if (path.endsWith("agree.html")) {
            title = "User Agreement";
            body.append("<p>By using the notes app and this service you agree to keep your account details private "
                    + "and to store only content you have the right to store.</p>");
        } else if (path.endsWith("policy.html")) {
            title = "Privacy Policy";
            body.append("<p>Notes, notebooks, labels, recordings and images you sync are kept on this server for your "
                    + "account only and are removed when you delete the account.</p>");
        } else if (path.equals("static/update_contents.html")) {
            title = "What's New";
            for (String[] rel : releases()) {
                body.append("<h2>").append(esc(rel[0])).append("</h2><p>").append(esc(rel[2]).replace("\n", "<br>")).append("</p>");
            }
            if (body.length() == 0) {
                body.append("<p>No releases are published.</p>");
            }
        } else {
            return Resp.text(404, "text/html;charset=utf-8", "<html><body>Not found</body></html>");
        }
        return Resp.text(200, "text/html;charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
