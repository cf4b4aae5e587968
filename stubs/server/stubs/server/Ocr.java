// Stands in for Youdao's online OCR service: POST ocrapi hands the image to Debian's tesseract and answers in the shape of com.youdao.ocr.online.OCRResult.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubs.server.BackendServer.Req;

/**
 * Form fields: img (base64), langType, detectType (10011 words, 10012 lines), salt, sign, appKey. The sign must be
 * the lower-case hex SHA-256 of appKey + input + salt, input being img when at most 20 characters long, else its
 * first 10 characters + its length + its last 10 characters. Answer: {errorCode, type, language, orientation,
 * textAngle, regions:[{boundingBox, lines:[{boundingBox, text, words:[{boundingBox, text}]}]}],
 * regions_Line:[{boundingBox, lines:[{boundingBox, text}]}]}, each boundingBox {x, y, width, height} in pixels.
 * errorCode 101 no image, 202 the sign does not match, 1001 the image cannot be read, 1002 tesseract failed.
 */
final class Ocr {
    /** Path of the tesseract program; system property stubs.tesseract overrides it. */
    static final String TESSERACT = System.getProperty("stubs.tesseract", "/usr/bin/tesseract");
    /** Debian installs the English data only; every langType is read with it. */
    static final String LANG = System.getProperty("stubs.tesseract.lang", "eng");

    private final BackendServer srv;

    Ocr(BackendServer srv) {
        this.srv = srv;
    }

    JsonObject recognize(Req r) throws IOException {
        String img = r.get("img"), type = r.get("detectType").isEmpty() ? "10012" : r.get("detectType");
        String lang = r.get("langType").isEmpty() ? "auto" : r.get("langType");
        if (img.isEmpty()) {
            return Api.obj("errorCode", 101);
        }
        if (!sign(r.get("appKey"), img, r.get("salt")).equals(r.get("sign"))) {
            return Api.obj("errorCode", 202);
        }
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(img);
        } catch (IllegalArgumentException e) {
            return Api.obj("errorCode", 1001);
        }
        String tsv = tesseract(image, "tsv");
        if (tsv == null) {
            return Api.obj("errorCode", 1002);
        }
        // tsv columns: level page block par line word left top width height conf text; level 2 block, 4 line, 5 word
        Map<String, JsonObject> regions = new LinkedHashMap<>(), lines = new LinkedHashMap<>();
        for (String row : tsv.split("\n")) {
            String[] c = row.split("\t", -1);
            if (c.length < 12 || !c[0].matches("\\d+")) {
                continue;
            }
            JsonObject box = Api.obj("x", Integer.parseInt(c[6]), "y", Integer.parseInt(c[7]), "width", Integer.parseInt(c[8]),
                    "height", Integer.parseInt(c[9]));
            String block = c[1] + "/" + c[2], line = block + "/" + c[3] + "/" + c[4];
            switch (c[0]) {
                case "2":
                    regions.put(block, Api.obj("boundingBox", box, "lines", new JsonArray()));
                    break;
                case "4":
                    lines.put(line, Api.obj("boundingBox", box, "text", "", "words", new JsonArray(), "block", block));
                    break;
                case "5":
                    String word = c[11].trim();
                    JsonObject l = lines.get(line);
                    if (!word.isEmpty() && l != null) {
                        l.getAsJsonArray("words").add(Api.obj("boundingBox", box, "text", word));
                        String text = l.get("text").getAsString();
                        l.addProperty("text", text.isEmpty() ? word : text + " " + word);
                    }
                    break;
                default:
                    break;
            }
        }
        for (JsonObject l : lines.values()) {
            JsonObject region = regions.get(l.remove("block").getAsString());
            if (region != null && l.getAsJsonArray("words").size() > 0) {
                region.getAsJsonArray("lines").add(l);
            }
        }
        JsonArray words = new JsonArray(), lineRegions = new JsonArray();
        for (JsonObject region : regions.values()) {
            if (region.getAsJsonArray("lines").size() == 0) {
                continue;
            }
            words.add(region);
            JsonArray plain = new JsonArray();
            region.getAsJsonArray("lines").forEach(l -> plain.add(Api.obj("boundingBox", l.getAsJsonObject().get("boundingBox"),
                    "text", l.getAsJsonObject().get("text"))));
            lineRegions.add(Api.obj("boundingBox", region.get("boundingBox"), "lines", plain));
        }
        return Api.obj("errorCode", 0, "type", type, "language", lang, "orientation", "UP", "textAngle", 0, "regions", words,
                "regions_Line", lineRegions);
    }

    /** The image's text as tesseract reads it, in the given output form ("txt" or "tsv"); null when it fails. */
    /** args: tesseract's options, then the output form (txt, tsv). */
    String tesseract(byte[] image, String... args) throws IOException {
        Path dir = Files.createDirectories(srv.dataDir().resolve("tmp"));
        Path file = Files.createTempFile(dir, "ocr", ".img");
        try {
            Files.write(file, image);
            List<String> command = new ArrayList<>(List.of(TESSERACT, file.toString(), "stdout", "-l", LANG));
            command.addAll(List.of(args));
            ProcessBuilder builder = new ProcessBuilder(command)
                    .redirectError(ProcessBuilder.Redirect.DISCARD);
            builder.environment().put("OMP_THREAD_LIMIT", "1"); // one thread: many threads crawl on a loaded machine
            Process p = builder.start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) {
                p.destroy();
                return null;
            }
            return out;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } finally {
            Files.deleteIfExists(file);
        }
    }

    static String sign(String appKey, String img, String salt) {
        String input = img.length() <= 20 ? img : img.substring(0, 10) + img.length() + img.substring(img.length() - 10);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest((appKey + input + salt).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
