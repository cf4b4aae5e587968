// Stands in for Alibaba Cloud OSS and its STS: PUT/GET/HEAD/DELETE (path-style, or key-only for presigned links) of objects kept under the data folder, checked against issued STS keys, with the upload callback.
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import stubs.server.BackendServer.Req;
import stubs.server.BackendServer.Resp;

/** Objects are files oss/BUCKET/KEY in the data folder. Requests must carry a key and token that {@link #issue} gave out. */
final class ObjectStore {
    /**
     * Serves OSS-style object requests from files in the data folder and keeps issued STS-style
     * keys only in memory.
     */
    static final String BUCKET = "zytnote-bucket";
    static final long TOKEN_SECONDS = 3600;
    /** Cover images every user can pick, per folder type (0, 1, 2); written once as plain coloured tiles. */
    static final String DEFAULT_COVERS = "covers/default";

    /** Issued STS credentials: key id -> {uid, secret, token, expiry epoch seconds}. */
    private final Map<String, String[]> keys = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final BackendServer srv;
    private final Path root;

    ObjectStore(BackendServer srv) throws IOException {
        this.srv = srv;
        root = Files.createDirectories(srv.dataDir().resolve("oss").resolve(BUCKET));
        Color[] colours = {new Color(0x2E7D32), new Color(0x1565C0), new Color(0xC62828), new Color(0xF9A825),
                new Color(0x6A1B9A), new Color(0x00838F)};
        for (int i = 0; i < colours.length; i++) {
            Path p = file(DEFAULT_COVERS + "/" + (i / 2) + "-" + (i % 2) + ".png");
            if (!Files.exists(p)) {
                BufferedImage img = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
                Graphics g = img.getGraphics();
                g.setColor(colours[i]);
                g.fillRect(0, 0, 120, 160);
                Files.createDirectories(p.getParent());
                ImageIO.write(img, "png", p.toFile());
            }
        }
    }

    boolean isBucket(String name) {
        return BUCKET.equals(name);
    }

    /** Object file for a key, or null when the key climbs out of the bucket. */
    Path file(String key) {
        Path p = root.resolve(key).normalize();
        return p.startsWith(root) && !p.equals(root) ? p : null;
    }

    boolean exists(String key) {
        Path p = file(key);
        return p != null && Files.isRegularFile(p);
    }

    /** Keys under a folder, sorted. */
    List<String> list(String prefix) {
        List<String> keys = new ArrayList<>();
        File[] files = root.resolve(prefix).toFile().listFiles(File::isFile);
        for (File f : files == null ? new File[0] : files) {
            keys.add(prefix + "/" + f.getName());
        }
        keys.sort(null);
        return keys;
    }

    /** Unsigned address of an object, its key's segments percent-encoded. */
    String url(String key) {
        StringBuilder u = new StringBuilder(srv.baseUrl()).append(BUCKET);
        for (String segment : key.split("/")) {
            u.append('/').append(URLEncoder.encode(segment, StandardCharsets.UTF_8).replace("+", "%20"));
        }
        return u.toString();
    }

    /** New temporary credentials for a user: {AccessKeyId, AccessKeySecret, SecurityToken, Expiration}. */
    String[] issue(String uid) {
        String id = "STS." + hex(12), secret = hex(20), token = hex(32);
        long expiry = Instant.now().getEpochSecond() + TOKEN_SECONDS;
        keys.put(id, new String[]{uid, secret, token, String.valueOf(expiry)});
        return new String[]{id, secret, token, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'")
                .withZone(ZoneOffset.UTC).format(Instant.ofEpochSecond(expiry))};
    }

    /** Drops every key of a deleted user. */
    void revoke(String uid) {
        keys.values().removeIf(k -> k[0].equals(uid));
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    Resp handle(Req r, String key) throws IOException {
        Path p = file(key);
        if (p == null) {
            return error(400, "InvalidObjectName", "The object name is not valid.");
        }
        String denied = checkAccess(r);
        if (denied != null) {
            return error(403, denied, "The credentials were not issued here, do not match or have expired.");
        }
        switch (r.method) {
            case "PUT":
                return put(r, key, p);
            case "GET":
            case "HEAD":
                if (!Files.isRegularFile(p)) {
                    return error(404, "NoSuchKey", "The specified key does not exist.");
                }
                byte[] data = Files.readAllBytes(p);
                // The type is guessed from the key's file name because no upload metadata is kept,
                // whereas OSS returns the Content-Type given at upload. A Range header is ignored,
                // so the whole object is always sent.
                String type = URLConnection.guessContentTypeFromName(p.getFileName().toString());
                return headers(new Resp(200, type == null ? "application/octet-stream" : type, data), data);
            case "DELETE":
                Files.deleteIfExists(p);
                return headers(new Resp(204, null, new byte[0]), null);
            default:
                return error(405, "MethodNotAllowed", "The method is not allowed here.");
        }
    }

    /** Null when the request carries an issued, unexpired key id with its security token (header or signed URL). */
    private String checkAccess(Req r) {
        String auth = r.headers.getFirst("Authorization");
        String id = auth != null && auth.startsWith("OSS ") && auth.indexOf(':') > 4
                ? auth.substring(4, auth.lastIndexOf(':')) : r.get("OSSAccessKeyId");
        String token = r.headers.getFirst("x-oss-security-token");
        token = token != null ? token : r.get("security-token");
        // Only the key id, its token and the two expiries are checked. The signature is never
        // verified and the secret is never read, unlike OSS, which rejects a request whose
        // signature does not match.
        String[] k = keys.get(id);
        long now = Instant.now().getEpochSecond();
        if (k == null) {
            return "InvalidAccessKeyId";
        }
        if (!k[2].equals(token)) {
            return "InvalidSecurityToken";
        }
        if (now > Long.parseLong(k[3]) || (!r.get("Expires").isEmpty() && now > r.num("Expires", 0))) {
            return "AccessDenied";
        }
        return null;
    }

    private Resp put(Req r, String key, Path p) throws IOException {
        Files.createDirectories(p.getParent());
        // A Content-MD5 header is not checked, unlike OSS, which refuses a body whose MD5 differs
        // from it.
        Files.write(p, r.body);
        String callback = r.headers.getFirst("x-oss-callback");
        if (callback == null) {
            return headers(new Resp(200, null, new byte[0]), r.body);
        }
        // As OSS does: fill the callback body from the variables and the object, POST it to callbackUrl and
        // hand the answer back as the PUT's body.
        JsonObject cb = JsonParser.parseString(new String(Base64.getDecoder().decode(callback), StandardCharsets.UTF_8)).getAsJsonObject();
        String varsHeader = r.headers.getFirst("x-oss-callback-var");
        JsonObject vars = varsHeader == null ? new JsonObject()
                : JsonParser.parseString(new String(Base64.getDecoder().decode(varsHeader), StandardCharsets.UTF_8)).getAsJsonObject();
        String bodyType = cb.has("callbackBodyType") ? cb.get("callbackBodyType").getAsString() : "application/x-www-form-urlencoded";
        boolean form = bodyType.contains("x-www-form-urlencoded");
        String type = r.headers.getFirst("Content-Type");
        // Only these system variables are filled, and any other name, such as imageInfo.width,
        // becomes an empty string, whereas OSS fills the image variables for image objects.
        Map<String, String> system = Map.of("bucket", BUCKET, "object", key, "size", String.valueOf(r.body.length),
                "etag", etag(r.body), "mimeType", type == null ? "" : type);
        Matcher m = Pattern.compile("\\$\\{([^}]*)}").matcher(cb.get("callbackBody").getAsString());
        StringBuilder body = new StringBuilder();
        while (m.find()) {
            String name = m.group(1);
            String v = name.startsWith("x:") ? (vars.has(name) ? vars.get(name).getAsString() : "") : system.getOrDefault(name, "");
            m.appendReplacement(body, Matcher.quoteReplacement(form ? URLEncoder.encode(v, StandardCharsets.UTF_8) : v));
        }
        m.appendTail(body);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(cb.get("callbackUrl").getAsString()).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setConnectTimeout(5000);
            c.setReadTimeout(15000);
            // The callback POST carries no authorization or x-oss-pub-key-url header, unlike OSS,
            // which signs it so the receiver can check it. A callbackHost field is ignored.
            c.setRequestProperty("Content-Type", bodyType);
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            if (c.getResponseCode() != 200) {
                throw new IOException("callback answered " + c.getResponseCode());
            }
            byte[] answer = c.getInputStream().readAllBytes();
            return headers(new Resp(200, c.getContentType(), answer), r.body);
        } catch (IOException | RuntimeException e) {
            return headers(error(203, "CallbackFailed", "Error status : " + e.getMessage()), r.body);
        }
    }

    private Resp headers(Resp resp, byte[] data) {
        resp.headers.put("x-oss-request-id", hex(12).toUpperCase(Locale.ROOT));
        if (data != null) {
            resp.headers.put("ETag", etag(data));
            resp.headers.put("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(data)));
        }
        return resp;
    }

    private Resp error(int status, String code, String message) {
        return headers(Resp.text(status, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code
                + "</Code><Message>" + BackendServer.esc(message) + "</Message><RequestId>" + hex(12).toUpperCase(Locale.ROOT)
                + "</RequestId><HostId>" + BUCKET + "</HostId></Error>"), null);
    }

    private static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String etag(byte[] data) {
        StringBuilder s = new StringBuilder("\"");
        for (byte b : digest(data)) {
            s.append(String.format("%02X", b));
        }
        return s.append('"').toString();
    }

    /** CRC-64/ECMA-182 as OSS reports it (reflected, initial and final value all ones). */
    static long crc64(byte[] data) {
        long c = ~0L;
        for (byte b : data) {
            c ^= b & 0xff;
            for (int k = 0; k < 8; k++) {
                c = (c >>> 1) ^ (0xC96C5795D7870F42L & -(c & 1));
            }
        }
        return ~c;
    }
}
