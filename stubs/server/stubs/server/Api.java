// Stands in for the app's backend API (app.network.ApiService) and login gateway: users, notebooks, notes, labels, covers, pens, records, mail codes and OCR quota kept in memory.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.server.BackendServer.Req;
import stubs.server.BackendServer.Resp;

/**
 * Every endpoint answers {errorCode, result} (aliyun/oss/sts answers bare). errorCode 1001: a needed parameter is
 * missing; 1002: the named thing is not there or not the caller's; 1003: the pen is bound to another account;
 * 1009: uId and accessToken do not match a signed-in user.
 */
final class Api {
    static final int MISSING = 1001, NOT_FOUND = 1002, TAKEN = 1003, BAD_TOKEN = 1009;
    static final int GUEST_OCR_PER_DAY = 3, USER_OCR_PER_DAY = 10;
    /** OSS folder of each upload file type (constants.FileType 0..7). */
    static final String[] KINDS = {"dot", "dot", "record", "image", "origin", "newimage", "dot", "dot"};
    /** Recognition languages: code -> {English, Simplified Chinese, Traditional Chinese name}. */
    static final Map<String, String[]> LANGUAGES = new LinkedHashMap<>();

    static {
        String[] l = {"zh_CN", "Chinese", "\u7b80\u4f53\u4e2d\u6587", "\u7c21\u9ad4\u4e2d\u6587", "en_US", "English", "\u82f1\u8bed",
                "\u82f1\u8a9e", "ja_JP", "Japanese", "\u65e5\u8bed", "\u65e5\u8a9e", "fr_FR", "French", "\u6cd5\u8bed", "\u6cd5\u8a9e",
                "de_DE", "German", "\u5fb7\u8bed", "\u5fb7\u8a9e", "es_ES", "Spanish", "\u897f\u73ed\u7259\u8bed", "\u897f\u73ed\u7259\u8a9e",
                "it_IT", "Italian", "\u610f\u5927\u5229\u8bed", "\u7fa9\u5927\u5229\u8a9e", "ru_RU", "Russian", "\u4fc4\u8bed", "\u4fc4\u8a9e",
                "math", "Math", "\u6570\u5b66", "\u6578\u5b78"};
        for (int i = 0; i < l.length; i += 4) {
            LANGUAGES.put(l[i], new String[]{l[i + 1], l[i + 2], l[i + 3]});
        }
    }

    static final class Err extends RuntimeException {
        final int code;

        Err(int code) {
            super("errorCode " + code, null, false, false);
            this.code = code;
        }
    }

    interface Handler {
        Object apply(Req r) throws IOException;
    }

    static final class User {
        final String uid;
        String name = "", third = "", token = "", email = "", shareEmail = "", ipType = "";
        final Map<String, Integer> operations = new HashMap<>();
        final Map<String, String> chosenCover = new HashMap<>();

        User(String uid) {
            this.uid = uid;
        }
    }

    /** A notebook, note, label, pen, cover or page background: owner (null: everyone's), the JSON the app reads, change time. */
    static final class Item {
        final String id, uid;
        final JsonObject j = new JsonObject();
        final List<String> labelIds = new ArrayList<>();
        String kind = "";
        JsonObject origin;
        long changed = System.currentTimeMillis();
        boolean deleted;

        Item(String id, String uid) {
            this.id = id;
            this.uid = uid;
        }
    }

    private final BackendServer srv;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, String[]> recognitions = new HashMap<>(); // "uid/noteId" -> {time, text}
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Item> notes = new LinkedHashMap<>(), books = new LinkedHashMap<>(), tags = new LinkedHashMap<>(),
            pens = new LinkedHashMap<>(), covers = new LinkedHashMap<>(), backgrounds = new LinkedHashMap<>();
    private final List<JsonObject> shares = new ArrayList<>();
    private final Map<String, String> mailCodes = new HashMap<>();
    private final Map<String, Integer> ocrUse = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long lastId = 10000;

    Api(BackendServer srv) {
        this.srv = srv;
        for (String key : srv.oss.list(ObjectStore.DEFAULT_COVERS)) {
            Item c = add(covers, null);
            c.kind = key.substring(key.lastIndexOf('/') + 1).split("-")[0];
            fill(c.j, "id", Long.parseLong(c.id), "url", key, "choose", 0, "file_type", 0, "finalBgUrl", "");
        }
        routes.put("user/gateLogin", this::gateLogin);
        routes.put("user/authenticate", r -> signIn(r, x -> x.name, need(r, "name")));
        routes.put("user/third/authenticate", r -> signIn(r, x -> x.third, r.get("thirdType") + ":" + need(r, "thirdUId")));
        routes.put("user/delete", this::deleteUser);
        routes.put("user/versionValidate", this::versionValidate);
        routes.put("user/mail", r -> { // the code goes back to the app, which compares what the user types
            String code = String.format("%06d", random.nextInt(1000000));
            mailCodes.put(need(r, "mail").toLowerCase(), code);
            return obj("verify_code", code);
        });
        routes.put("user/bindMail", r -> {
            User u = auth(r);
            check(mailCodes.containsKey(need(r, "mail").toLowerCase()), NOT_FOUND);
            u.email = r.get("mail");
            return obj();
        });
        routes.put("user/getMailForShare", r -> obj("emailForShare", auth(r).shareEmail));
        routes.put("user/setMailForShare", r -> {
            auth(r).shareEmail = need(r, "mail");
            return obj();
        });
        routes.put("note/addOperateRecord", r -> {
            auth(r).operations.merge(need(r, "type"), 1, Integer::sum);
            return obj();
        });
        routes.put("user/uploadIpType", r -> { // the app reports which network area the user is in
            User u = users.get(r.get("uId"));
            check(u != null, NOT_FOUND);
            u.ipType = need(r, "ipType");
            return obj();
        });
        routes.put("note/recognize/upload", r -> { // the picked area of a note (a line or a few: one block), read by tesseract and kept per note
            User u = auth(r);
            String text = srv.ocr.tesseract(java.util.Base64.getMimeDecoder().decode(need(r, "img")), "--psm", "6", "txt");
            check(text != null, MISSING);
            String time = String.valueOf(System.currentTimeMillis());
            recognitions.put(u.uid + "/" + need(r, "noteId"), new String[] {time, text.trim()});
            return obj("recgTime", time);
        });
        routes.put("note/recognize/get", r -> {
            String[] rec = recognitions.get(auth(r).uid + "/" + need(r, "noteId"));
            check(rec != null, NOT_FOUND);
            return obj("recgTime", rec[0], "recgData", rec[1], "language", "English", "languageId", Ocr.LANG,
                    "recognizeNumber", rec[1].replaceAll("\\s", "").length());
        });
        routes.put("user/ocrTimes", this::ocrTimes);
        routes.put("user/languageList", this::languageList);
        routes.put("user/getPenList", r -> obj("penList", array(mine(pens, auth(r)), p -> p.j)));
        routes.put("user/bindPen", this::bindPen);
        routes.put("user/linkPen", r -> { // a guest (no uId) has no account to link the pen to
            if (!r.get("uId").isEmpty()) {
                pen(auth(r), need(r, "macCode"), r.get("macName"));
            }
            return obj();
        });
        routes.put("user/deletePen", r -> {
            pens.remove(own(pens, auth(r), need(r, "mId")).id);
            return obj();
        });
        routes.put("aliyun/oss/sts", this::sts);
        routes.put("aliyun/oss/callback", this::ossCallback);
        routes.put("note/folderList", this::folderList);
        routes.put("note/queryFolder", r -> { // bookId: [{"bookId":n},...]
            User u = auth(r);
            List<Long> ids = elements(need(r, "bookId")).stream()
                    .map(e -> num(e.isJsonObject() ? e.getAsJsonObject().get("bookId") : e, -2)).collect(Collectors.toList());
            List<Item> list = mine(books, u);
            list.removeIf(f -> !ids.contains(num(f.j.get("bookId"), -3)));
            ids.stream().distinct().filter(id -> list.stream().noneMatch(f -> num(f.j.get("bookId"), -3) == id)) // a book without a notebook gets one
                    .forEach(id -> list.add(newBook(u, "Note", System.currentTimeMillis(), id, 0)));
            return page(list, 0, list.size(), List.of(), this::bookOut);
        });
        routes.put("note/editFolder", this::editFolder);
        routes.put("note/lockFolder", r -> {
            Item f = own(books, auth(r), need(r, "folderId"));
            f.j.addProperty("status", r.num("status", 0));
            return touch(f, obj());
        });
        routes.put("note/get", this::noteList);
        routes.put("note/edit", this::editNote);
        routes.put("note/editList", this::editNoteList);
        routes.put("folder/noteForPage", this::noteForPage);
        routes.put("note/clear", r -> {
            Item n = own(notes, auth(r), need(r, "noteId"));
            Stream.of("dotFiles", "imageFiles", "newimageFiles", "insertPicture").forEach(n.j::remove);
            n.j.add("recordFiles", new JsonArray());
            n.origin = null;
            return touch(n, obj());
        });
        routes.put("note/deleteImageInsert", r -> {
            Item n = own(notes, auth(r), need(r, "noteId"));
            n.j.remove("insertPicture");
            if (n.j.has("imageFiles")) {
                n.j.getAsJsonObject("imageFiles").remove("imgData");
            }
            return touch(n, obj());
        });
        routes.put("note/noteBg/set", r -> {
            Item n = own(notes, auth(r), need(r, "noteId"));
            n.j.add("noteBg", JsonParser.parseString(need(r, "noteBg")).getAsJsonObject());
            return touch(n, obj());
        });
        routes.put("note/deleteRecord", r -> {
            Item n = own(notes, auth(r), need(r, "noteId"));
            n.j.getAsJsonArray("recordFiles").remove(record(n, need(r, "recordId")));
            return touch(n, obj());
        });
        routes.put("note/updateRecord", r -> {
            String id = need(r, "recordId"), name = need(r, "recordName");
            for (Item n : mine(notes, auth(r))) {
                for (JsonElement e : n.j.getAsJsonArray("recordFiles")) {
                    if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                        e.getAsJsonObject().addProperty("fileName", name);
                        return touch(n, obj());
                    }
                }
            }
            throw new Err(NOT_FOUND);
        });
        routes.put("note/getorigin", r -> { // sent with uId only
            Item n = own(notes, user(r.get("uId")), need(r, "noteId"));
            check(n.origin != null, NOT_FOUND);
            return obj("objectKey", n.origin.get("objectKey"), "url", n.origin.get("url"));
        });
        routes.put("note/addShareInfo", r -> {
            User u = auth(r);
            own(notes, u, need(r, "noteId"));
            shares.add(obj("uId", u.uid, "mail", need(r, "mail"), "noteId", r.get("noteId"), "time", System.currentTimeMillis()));
            return obj();
        });
        routes.put("note/getDocFile", this::docFile);
        routes.put("book/backgroud/query", r -> {
            List<Item> list = mine(backgrounds, auth(r));
            list.removeIf(b -> num(b.j.get("bookId"), -2) != r.num("bookId", -1) || num(b.j.get("page"), -2) != r.num("page", -1));
            list.sort(Comparator.comparingLong(b -> -num(b.j.get("createTime"), 0)));
            return obj("list", array(list, b -> b.j), "total", list.size());
        });
        routes.put("note/label/get", r -> obj("list", array(mine(tags, auth(r)), t -> t.j)));
        routes.put("note/label/edit", this::editLabel);
        routes.put("cover/query", r -> obj("covers", array(coverList(auth(r), r.get("folderType")), c -> c.j)));
        routes.put("cover/choose", r -> {
            User u = auth(r);
            String type = r.get("folderType"), id = need(r, "coverId");
            check(coverList(u, type).stream().anyMatch(c -> c.id.equals(id)), NOT_FOUND);
            u.chosenCover.put(type, id);
            return obj();
        });
        routes.put("cover/create", r -> {
            User u = auth(r);
            check(srv.oss.exists(need(r, "path")), NOT_FOUND);
            Item c = add(covers, u.uid);
            c.kind = r.get("folderType");
            fill(c.j, "id", Long.parseLong(c.id), "url", r.get("path"), "choose", 0, "file_type", 1, "finalBgUrl", "");
            return obj("id", Long.parseLong(c.id));
        });
    }

    synchronized int operations(String uid, int type) {
        return user(uid).operations.getOrDefault(String.valueOf(type), 0);
    }

    /** The envelope around a route's answer, or null for a path that is no endpoint. */
    synchronized Resp call(Req r) throws IOException {
        Handler h = routes.get(r.path);
        if (h == null) {
            return null;
        }
        JsonObject env = new JsonObject();
        try {
            Object result = h.apply(r);
            if (r.path.equals("aliyun/oss/sts")) {
                return Resp.json((JsonObject) result);
            }
            env.addProperty("errorCode", 0);
            env.add("result", (JsonElement) result);
        } catch (Err e) {
            env.addProperty("errorCode", e.code);
        }
        return Resp.json(env);
    }

    // ---- helpers

    private String nextId() {
        return String.valueOf(++lastId);
    }

    private Item add(Map<String, Item> map, String uid) {
        Item i = new Item(nextId(), uid);
        map.put(i.id, i);
        return i;
    }

    private static String secret() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static void check(boolean ok, int code) {
        if (!ok) {
            throw new Err(code);
        }
    }

    static String need(Req r, String key) {
        check(!r.get(key).isEmpty(), MISSING);
        return r.get(key);
    }

    private User auth(Req r) {
        User u = users.get(r.get("uId"));
        check(u != null && !u.token.isEmpty() && u.token.equals(r.get("accessToken")), BAD_TOKEN);
        return u;
    }

    private User user(String uid) {
        User u = users.get(uid);
        check(u != null, NOT_FOUND);
        return u;
    }

    private static Item own(Map<String, Item> map, User u, String id) {
        Item i = map.get(id);
        check(i != null && !i.deleted && u.uid.equals(i.uid), NOT_FOUND);
        return i;
    }

    private static List<Item> mine(Map<String, Item> map, User u) {
        return map.values().stream().filter(i -> u.uid.equals(i.uid) && !i.deleted).collect(Collectors.toList());
    }

    private static JsonObject touch(Item i, JsonObject answer) {
        i.changed = System.currentTimeMillis();
        return answer;
    }

    static JsonObject obj(Object... kv) {
        return fill(new JsonObject(), kv);
    }

    static JsonObject fill(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static JsonArray array(List<Item> items, Function<Item, JsonObject> out) {
        JsonArray a = new JsonArray();
        items.forEach(i -> a.add(out.apply(i)));
        return a;
    }

    /** Elements of a JSON array parameter; any other value is one element, "" none. */
    private static List<JsonElement> elements(String s) {
        List<JsonElement> list = new ArrayList<>();
        JsonElement e = s == null || s.isEmpty() ? new JsonArray() : new JsonPrimitive(s);
        try {
            e = s == null || s.isEmpty() ? e : JsonParser.parseString(s);
        } catch (RuntimeException ignored) {
            // plain text
        }
        if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(list::add);
        } else {
            list.add(e.isJsonPrimitive() ? e : new JsonPrimitive(s));
        }
        return list;
    }

    private static JsonElement at(List<JsonElement> list, int i) {
        return i < list.size() ? list.get(i) : JsonNull.INSTANCE;
    }

    /** Text of a value; JSON null, absent, "" and "null" give null. */
    private static String str(JsonElement e) {
        String s = e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        return s == null || s.isEmpty() || s.equals("null") ? null : s;
    }

    private static long num(JsonElement e, long def) {
        try {
            return e == null || e.isJsonNull() ? def : (long) e.getAsDouble();
        } catch (RuntimeException ex) {
            return def;
        }
    }

    static String prefix(String uid, String kind) {
        return "yibiji/app/" + uid + "/" + kind;
    }

    private static JsonObject paths(String uid) {
        JsonObject o = obj("bucketName", ObjectStore.BUCKET);
        Stream.of("record", "image", "origin", "dot", "newimage", "feedback").forEach(k -> o.addProperty(k + "Path", prefix(uid, k)));
        return o;
    }

    /** NoteListBean / NoteBookListBean: a page of a sorted list and what was deleted since the client's last fetch. */
    private static JsonObject page(List<Item> sorted, int start, int number, List<String> deleted, Function<Item, JsonObject> out) {
        int n = Math.max(1, number), from = Math.min(start, sorted.size());
        JsonArray gone = new JsonArray();
        deleted.forEach(gone::add);
        return obj("totalCount", sorted.size(), "currentPage", start / n + 1, "pageCount", (sorted.size() + n - 1) / n,
                "deleteInfo", obj("deleteType", "increment", "deleteList", gone),
                "list", array(sorted.subList(from, Math.min(from + n, sorted.size())), out));
    }

    // ---- accounts

    private User find(Function<User, String> key, String value) {
        return users.values().stream().filter(u -> key.apply(u).equals(value)).findFirst().orElse(null);
    }

    /** The gateway names the account (uId, "" when new) and its area code; status "1": the area matches. */
    private Object gateLogin(Req r) {
        User u = "1".equals(r.get("loginType")) ? find(x -> x.name, need(r, "name"))
                : find(x -> x.third, r.get("thirdType") + ":" + need(r, "thirdUId"));
        return obj("uId", u == null ? "" : u.uid, "code", "0", "status", "1");
    }

    /** Phone (the SMS code is checked on the phone by the SMS service) or third-party login; the account is made at first login. */
    private Object signIn(Req r, Function<User, String> key, String value) {
        User u = find(key, value);
        if (u == null) {
            u = new User(nextId());
            if (r.path.contains("third")) {
                u.third = value;
            } else {
                u.name = value;
            }
            users.put(u.uid, u);
        }
        u.token = secret();
        return obj("uId", u.uid, "accessToken", u.token, "expireTime", String.valueOf(System.currentTimeMillis() + 30L * 86400000),
                "refreshToken", secret(), "email", u.email, "mapType", "", "showOrder", "");
    }

    private Object deleteUser(Req r) {
        User u = auth(r);
        users.remove(u.uid);
        Stream.of(notes, books, tags, pens, covers, backgrounds).forEach(m -> m.values().removeIf(i -> u.uid.equals(i.uid)));
        srv.oss.revoke(u.uid);
        return obj();
    }

    /** status "1" up to date, "0" a newer release exists, "2" a newer release is forced; qCode "1": the account is gone. */
    private Object versionValidate(Req r) throws IOException {
        String app = r.get("appVersion"), latest = app, notice = "", status = "1", uid = r.get("uId");
        for (String[] rel : srv.releases()) {
            if (BackendServer.compareVersions(rel[0], app) > 0) {
                if (status.equals("1")) {
                    latest = rel[0];
                    notice = rel[2];
                    status = "0";
                }
                status = rel[1].equals("force") ? "2" : status;
            }
        }
        return obj("adPicUrl", "", "adUrl", "", "link", srv.baseUrl() + "static/update_contents.html", "noticeCN", notice,
                "noticeEN", notice, "status", status, "version", latest, "qCode", !uid.isEmpty() && !users.containsKey(uid) ? "1" : "0",
                "adStatus", "0");
    }

    /** Recognitions a day per account (or guest) and device: flag 1 counts one when any is left, flag 2 only asks. */
    private Object ocrTimes(Req r) {
        String uid = r.get("uId"), key = LocalDate.now() + "|" + uid + "|" + r.get("uniqueStr");
        int limit = users.containsKey(uid) ? USER_OCR_PER_DAY : GUEST_OCR_PER_DAY, used = ocrUse.getOrDefault(key, 0);
        int status = used >= limit ? 1 : 0;
        if (status == 0 && r.num("flag", 2) == 1) {
            ocrUse.put(key, ++used);
        }
        return obj("surplusTimes", limit - used, "status", status);
    }

    private Object languageList(Req r) throws IOException {
        List<String> byEnglish = new ArrayList<>(LANGUAGES.keySet());
        byEnglish.sort(Comparator.comparing(k -> LANGUAGES.get(k)[0]));
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String[]> e : LANGUAGES.entrySet()) {
            String[] n = e.getValue();
            list.add(obj("id", String.valueOf(list.size() + 1), "languageEn", n[0], "languageZh", n[1], "languageTc", n[2],
                    "sort", list.size() + 1, "sortEn", byEnglish.indexOf(e.getKey()) + 1, "lanEn", e.getKey(),
                    "size", String.format("%.1fKB", srv.languagePack(e.getKey()).length / 1024.0),
                    "url", srv.baseUrl() + "langpacks/" + e.getKey() + ".zip", "status", -1, "downloadProcess", 0,
                    "isEditState", false, "selectStatus", 0));
        }
        return obj("languageList", list);
    }

    // ---- pens {id, macCode, macName, status "1" bound, "0" not}

    private Item pen(User u, String mac, String name) {
        if (pens.values().stream().anyMatch(p -> !p.uid.equals(u.uid) && p.j.get("macCode").getAsString().equalsIgnoreCase(mac)
                && p.j.get("status").getAsString().equals("1"))) {
            throw new Err(TAKEN);
        }
        Item p = mine(pens, u).stream().filter(x -> x.j.get("macCode").getAsString().equalsIgnoreCase(mac)).findFirst().orElse(null);
        if (p == null) {
            p = add(pens, u.uid);
            fill(p.j, "id", p.id, "macCode", mac, "status", "0");
        }
        p.j.addProperty("macName", name);
        return p;
    }

    private Object bindPen(Req r) {
        User u = auth(r);
        boolean bind = r.num("status", 0) == 1;
        Item p = bind ? pen(u, need(r, "macCode"), r.get("macName")) : mine(pens, u).stream()
                .filter(x -> x.j.get("macCode").getAsString().equalsIgnoreCase(r.get("macCode"))).findFirst().orElseThrow(() -> new Err(NOT_FOUND));
        p.j.addProperty("status", bind ? "1" : "0");
        return obj();
    }

    // ---- storage

    /** OssAuthCredentials, each key also under its lower-case-initial name. */
    private Object sts(Req r) {
        User u = users.get(r.get("uId"));
        JsonObject o;
        if (u == null || u.token.isEmpty() || !u.token.equals(r.get("accessToken"))) {
            o = obj("StatusCode", BAD_TOKEN, "ErrorCode", String.valueOf(BAD_TOKEN), "ErrorMessage", "accessToken is not valid");
        } else {
            String[] k = srv.oss.issue(u.uid);
            o = obj("StatusCode", 0, "AccessKeyId", k[0], "AccessKeySecret", k[1], "SecurityToken", k[2], "Expiration", k[3],
                    "ErrorCode", "", "ErrorMessage", "", "OssPath", paths(u.uid));
        }
        new ArrayList<>(o.keySet()).forEach(key -> o.add(Character.toLowerCase(key.charAt(0)) + key.substring(1), o.get(key)));
        return o;
    }

    /** Posted by the object store after an upload: the file (a FileBean) goes onto its note by file type. */
    private Object ossCallback(Req r) {
        User u = user(need(r, "userId"));
        int type = (int) r.num("fileType", 0);
        String name = need(r, "fileName"), pos = r.get("imagePosition").equals("[]") ? "" : r.get("imagePosition"); // "[]": no position
        String key = prefix(u.uid, KINDS[type < 0 || type >= KINDS.length ? 0 : type]) + "/" + name;
        Item n = own(notes, u, need(r, "noteId"));
        check(srv.oss.exists(key), NOT_FOUND);
        long time = r.num("time", System.currentTimeMillis());
        JsonObject f = obj("id", nextId(), "name", name, "url", srv.oss.url(key), "fileUrl", srv.oss.url(key),
                "objectKey", key, "isNew", false, "modifyTime", time, "fileName", name);
        if (!pos.isEmpty()) {
            f.addProperty("image_position", pos);
        }
        if (type == 1) {
            n.j.add("dotFiles", f);
        } else if (type == 2) {
            JsonArray recs = n.j.getAsJsonArray("recordFiles");
            for (JsonElement old : recs) { // an upload again keeps the recording's id and name
                if (old.getAsJsonObject().get("name").getAsString().equals(name)) {
                    fill(f, "id", old.getAsJsonObject().get("id"), "fileName", old.getAsJsonObject().get("fileName"));
                    recs.remove(old);
                    break;
                }
            }
            recs.add(f);
        } else if (type == 3 || type == 5) {
            String field = type == 3 ? "imageFiles" : "newimageFiles";
            JsonObject images = n.j.has(field) ? n.j.getAsJsonObject(field) : new JsonObject();
            if (pos.isEmpty()) {
                fill(images, "imageInfo", f, "preview", f);
            } else {
                JsonArray data = images.has("imgData") ? images.getAsJsonArray("imgData") : new JsonArray();
                data.add(f);
                images.add("imgData", data);
            }
            n.j.add(field, images);
            if (type == 5) {
                fill(add(backgrounds, n.uid).j, "url", key, "bookId", r.num("bookId", num(n.j.get("bookId"), -1)),
                        "page", num(n.j.get("pageId"), -1), "createTime", time);
            }
        } else if (type == 4) {
            n.origin = f;
        }
        return touch(n, f);
    }

    /** A .docx of the content, one paragraph a line, kept under files/doc/. */
    private Object docFile(Req r) throws IOException {
        String who = r.get("uId").replaceAll("[^A-Za-z0-9_-]", "");
        String name = (who.isEmpty() ? "guest" : who) + "/" + System.currentTimeMillis() + "-" + secret().substring(0, 6) + ".docx";
        StringBuilder body = new StringBuilder();
        for (String line : r.get("content").split("\r?\n", -1)) {
            body.append("<w:p><w:r><w:t xml:space=\"preserve\">")
                    .append(BackendServer.esc(line.replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F]", ""))).append("</w:t></w:r></w:p>");
        }
        String ns = "http://schemas.openxmlformats.org/", type = "application/vnd.openxmlformats-";
        String[] parts = {"[Content_Types].xml", "<Types xmlns=\"" + ns + "package/2006/content-types\"><Default Extension=\"rels\" "
                + "ContentType=\"" + type + "package.relationships+xml\"/><Default Extension=\"xml\" ContentType=\"application/xml\"/>"
                + "<Override PartName=\"/word/document.xml\" ContentType=\"" + type
                + "officedocument.wordprocessingml.document.main+xml\"/></Types>",
                "_rels/.rels", "<Relationships xmlns=\"" + ns + "package/2006/relationships\"><Relationship Id=\"rId1\" Type=\"" + ns
                + "officeDocument/2006/relationships/officeDocument\" Target=\"word/document.xml\"/></Relationships>",
                "word/document.xml", "<w:document xmlns:w=\"" + ns + "wordprocessingml/2006/main\"><w:body>" + body
                + "</w:body></w:document>"};
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < parts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(parts[i]));
                zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n" + parts[i + 1]).getBytes(StandardCharsets.UTF_8));
            }
        }
        Path file = srv.inData("files", "doc/" + name);
        Files.createDirectories(file.getParent());
        Files.write(file, bytes.toByteArray());
        return obj("filepath", srv.baseUrl() + "files/doc/" + name);
    }

    // ---- notebooks (NoteBookEntity)

    private JsonObject bookOut(Item f) {
        JsonObject o = f.j.deepCopy();
        o.addProperty("noteTotalCount", notes.values().stream().filter(n -> !n.deleted && f.id.equals(str(n.j.get("folderId")))).count());
        return o;
    }

    /** Newest first; beforeFolderId pages on; latestGetTime keeps the changes since then. */
    private Object folderList(Req r) {
        User u = auth(r);
        String type = r.get("folderType");
        long before = r.num("beforeFolderId", Long.MAX_VALUE), since = r.num("latestGetTime", 0);
        List<Item> list = new ArrayList<>();
        List<String> gone = new ArrayList<>();
        for (Item f : books.values()) {
            if (f.uid.equals(u.uid) && f.changed > since) {
                if (f.deleted) {
                    gone.add(f.id);
                } else if (type.isEmpty() || type.equals(f.j.get("folderType").getAsString())) {
                    list.add(f);
                }
            }
        }
        list.sort(Comparator.comparingLong(f -> -Long.parseLong(f.id)));
        int start = (int) list.stream().filter(f -> Long.parseLong(f.id) >= before).count();
        return page(list, start, (int) r.num("number", 20), gone, this::bookOut);
    }

    private Item newBook(User u, String name, long createTime, long bookId, long folderType) {
        Item f = add(books, u.uid);
        String time = String.valueOf(createTime);
        fill(f.j, "folderId", f.id, "folderName", name, "createTime", time, "modifyTime", time, "type", 0,
                "bookId", bookId, "folderType", folderType, "status", 0);
        return f;
    }

    /** folderOperate 0 create, 1 rename, 2 delete (with its notes). */
    private Object editFolder(Req r) {
        User u = auth(r);
        long op = r.num("folderOperate", -1), now = System.currentTimeMillis();
        Item f;
        if (op == 0) {
            f = newBook(u, r.get("folderName"), r.num("createTime", now), r.num("bookId", -1), r.num("folderType", 0));
        } else if (op == 1 || op == 2) {
            f = own(books, u, need(r, "folderId"));
            f.j.addProperty("modifyTime", String.valueOf(r.num("modifyTime", now)));
            if (op == 1) {
                f.j.addProperty("folderName", r.get("folderName"));
            } else {
                f.deleted = true;
                mine(notes, u).stream().filter(n -> f.id.equals(str(n.j.get("folderId")))).forEach(this::delete);
            }
        } else {
            throw new Err(MISSING);
        }
        return touch(f, obj("folderId", Long.parseLong(f.id)));
    }

    // ---- notes (NoteEntity)

    private JsonObject noteOut(Item n) {
        JsonObject o = n.j.deepCopy();
        JsonArray labels = new JsonArray();
        n.labelIds.stream().map(tags::get).filter(t -> t != null && !t.deleted)
                .forEach(t -> labels.add(obj("id", t.id, "content", t.j.get("labelName"))));
        o.add("label", labels);
        Item f = books.get(str(n.j.get("folderId")));
        o.addProperty("folderName", f == null || f.deleted ? "" : f.j.get("folderName").getAsString());
        return o;
    }

    private List<String> labelIds(User u, String json) {
        List<String> ids = new ArrayList<>();
        elements(json).forEach(e -> {
            Item t = tags.get(str(e));
            if (t != null && !t.deleted && t.uid.equals(u.uid)) {
                ids.add(t.id);
            }
        });
        return ids;
    }

    /** Note operations {noteOperate 0 create, 1 update, 2 delete, ...}; updating or deleting a note that is gone is skipped. */
    private void apply(User u, List<JsonObject> ops, List<Item> done, List<String> gone) {
        long now = System.currentTimeMillis();
        for (JsonObject o : ops) {
            long op = num(o.get("noteOperate"), -1);
            Item n = notes.get(str(o.get("noteId")));
            boolean mine = n != null && !n.deleted && n.uid.equals(u.uid);
            if (op == 0) {
                String folderId = str(o.get("folderId"));
                if (folderId != null) {
                    touch(own(books, u, folderId), null);
                }
                n = add(notes, u.uid);
                long created = num(o.get("createTime"), now);
                fill(n.j, "noteId", n.id, "noteName", str(o.get("noteName")), "type", str(o.get("type")), "createTime", created,
                        "modifyTime", created, "folderId", folderId, "pageId", str(o.get("pageId")) == null ? null : num(o.get("pageId"), 0),
                        "bookId", num(o.get("bookId"), -1), "recordFiles", new JsonArray(), "cloudState", 0);
                n.labelIds.addAll(labelIds(u, str(o.get("labelList"))));
                done.add(n);
            } else if (mine && op == 1) {
                if (o.has("noteName") && !o.get("noteName").isJsonNull()) {
                    n.j.add("noteName", o.get("noteName"));
                }
                n.j.addProperty("modifyTime", num(o.get("editTime"), now));
                if (o.has("labelList")) {
                    n.labelIds.clear();
                    n.labelIds.addAll(labelIds(u, str(o.get("labelList"))));
                }
                touch(n, null);
                done.add(n);
            } else if (mine && op == 2) {
                delete(n);
                gone.add(n.id);
            }
        }
    }

    /** Its notebook counts as changed too (noteTotalCount drops). */
    private void delete(Item n) {
        n.deleted = true;
        touch(n, null);
        Item f = books.get(str(n.j.get("folderId")));
        if (f != null) {
            touch(f, null);
        }
    }

    /** EditNoteResult: the ids handled, the user's storage paths and the page edited. */
    private static JsonObject editResult(User u, List<Item> done, List<String> gone) {
        JsonArray ids = new JsonArray();
        done.forEach(n -> ids.add(n.id));
        gone.forEach(ids::add);
        return fill(paths(u.uid), "noteId", ids, "page", done.stream().mapToLong(n -> num(n.j.get("pageId"), 0)).max().orElse(0));
    }

    /** noteOperate 0 creates a note per noteName element (folderId, pageId alike), 1 updates noteId, 2 deletes noteId or noteList. */
    private Object editNote(Req r) {
        User u = auth(r);
        long op = r.num("noteOperate", -1);
        check(op >= 0 && op <= 2, MISSING);
        if (op == 1) {
            own(notes, u, need(r, "noteId"));
        }
        List<JsonElement> names = elements(r.get("noteName")), folders = elements(r.get("folderId")), pages = elements(r.get("pageId")),
                ids = op == 2 && r.p.containsKey("noteList") ? elements(r.get("noteList")) : List.of(new JsonPrimitive(op == 0 ? "" : need(r, "noteId")));
        List<JsonObject> ops = new ArrayList<>();
        for (int i = 0; i < (op == 0 ? Math.max(1, names.size()) : ids.size()); i++) {
            ops.add(obj("noteOperate", op, "noteId", at(ids, i), "noteName", at(names, i), "folderId", at(folders, i), "pageId", at(pages, i),
                    "type", r.get("type"), "createTime", r.get("createTime"), "bookId", r.get("bookId"), "editTime", r.get("editTime")));
            if (r.p.containsKey("labelList")) {
                ops.get(i).addProperty("labelList", r.get("labelList"));
            }
        }
        List<Item> done = new ArrayList<>();
        List<String> gone = new ArrayList<>();
        apply(u, ops, done, gone);
        return editResult(u, done, gone);
    }

    /** noteEditList: [{noteOperate, noteId, type, folderId, noteName, pageId, bookId, createTime | editTime, labelList}]. */
    private Object editNoteList(Req r) {
        User u = auth(r);
        List<JsonObject> ops = new ArrayList<>();
        elements(need(r, "noteEditList")).forEach(e -> ops.add(e.getAsJsonObject()));
        List<Item> done = new ArrayList<>();
        List<String> gone = new ArrayList<>();
        apply(u, ops, done, gone);
        return page(done, 0, done.size(), gone, this::noteOut);
    }

    /**
     * listType 0 plain (folderId, else noteType), 1 keyword in filterContent (name, notebook, labels), 2 label id in
     * filterContent; searchStartDate..searchEndDate bound createTime; latestGetTime keeps the changes since then.
     * sortType 1 by edit time, 2 by page, else newest first; beforeNoteId pages on.
     */
    private Object noteList(Req r) {
        User u = auth(r);
        long type = r.num("listType", 0), from = r.num("searchStartDate", 0), to = r.num("searchEndDate", 0), since = r.num("latestGetTime", 0);
        String folder = r.get("folderId"), noteType = r.get("noteType"), filter = r.get("filterContent");
        boolean inFolder = !folder.isEmpty() && !folder.equals("0");
        List<Item> list = new ArrayList<>();
        List<String> gone = new ArrayList<>();
        for (Item n : notes.values()) {
            long created = num(n.j.get("createTime"), 0);
            if (!n.uid.equals(u.uid) || n.changed <= since) {
                continue;
            } else if (n.deleted) {
                gone.add(n.id);
            } else if ((inFolder ? folder.equals(str(n.j.get("folderId"))) : type != 0 || noteType.isEmpty() || noteType.equals(str(n.j.get("type"))))
                    && (from == 0 || to == 0 || (created >= from && created <= to))
                    && (type != 1 || matches(noteOut(n), filter.toLowerCase()))
                    && (type != 2 || n.labelIds.contains(filter))) {
                list.add(n);
            }
        }
        String sort = r.get("sortType");
        Comparator<Item> order = sort.equals("1") ? Comparator.comparingLong(n -> -num(n.j.get("modifyTime"), 0))
                : sort.equals("2") ? Comparator.comparingLong((Item n) -> num(n.j.get("pageId"), Long.MAX_VALUE))
                .thenComparingLong(n -> num(n.j.get("createTime"), 0)) : Comparator.comparingLong(n -> -num(n.j.get("createTime"), 0));
        list.sort(order.thenComparingLong(n -> -Long.parseLong(n.id)));
        int start = 0;
        for (int i = 0; i < list.size(); i++) {
            start = list.get(i).id.equals(r.get("beforeNoteId")) ? i + 1 : start;
        }
        return page(list, start, (int) r.num("number", 20), gone, this::noteOut);
    }

    private static boolean matches(JsonObject note, String keyword) {
        StringBuilder text = new StringBuilder(str(note.get("noteName")) + "\n" + note.get("folderName").getAsString());
        note.getAsJsonArray("label").forEach(l -> text.append('\n').append(l.getAsJsonObject().get("content").getAsString()));
        return text.toString().toLowerCase().contains(keyword);
    }

    /** The note on a notebook page ({list:[note]}), made when the page has none yet ({noteId:[id]}). */
    private Object noteForPage(Req r) {
        User u = auth(r);
        Item folder = own(books, u, need(r, "folderId"));
        long page = r.num("pageId", Long.MIN_VALUE);
        check(page != Long.MIN_VALUE, MISSING);
        for (Item n : mine(notes, u)) {
            if (folder.id.equals(str(n.j.get("folderId"))) && num(n.j.get("pageId"), -1) == page) {
                return page(List.of(n), 0, 1, List.of(), this::noteOut);
            }
        }
        List<Item> done = new ArrayList<>();
        apply(u, List.of(obj("noteOperate", 0, "type", r.get("noteType").isEmpty() ? "2" : r.get("noteType"), "createTime", r.get("createTime"),
                "folderId", folder.id, "pageId", page, "bookId", folder.j.get("bookId"))), done, List.of());
        return editResult(u, done, List.of());
    }

    private static JsonObject record(Item n, String id) {
        for (JsonElement e : n.j.getAsJsonArray("recordFiles")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new Err(NOT_FOUND);
    }

    // ---- labels {labelId, labelName}: editType 0 new, 1 rename, 2 delete

    private Object editLabel(Req r) {
        User u = auth(r);
        long op = r.num("editType", -1);
        Item t;
        if (op == 0) {
            t = add(tags, u.uid);
            fill(t.j, "labelId", t.id, "labelName", need(r, "labelName"));
        } else if (op == 1 || op == 2) {
            t = own(tags, u, need(r, "labelId"));
            if (op == 1) {
                t.j.addProperty("labelName", need(r, "labelName"));
            }
            t.deleted = op == 2;
            mine(notes, u).stream().filter(n -> n.labelIds.contains(t.id)).forEach(n -> touch(n, null));
        } else {
            throw new Err(MISSING);
        }
        return touch(t, obj("labelId", t.id));
    }

    // ---- covers {id, url (object key), choose, file_type 0 given / 1 own, finalBgUrl} per folderType

    private List<Item> coverList(User u, String folderType) {
        List<Item> list = covers.values().stream().filter(c -> (c.uid == null || c.uid.equals(u.uid)) && c.kind.equals(folderType))
                .collect(Collectors.toList());
        String chosen = u.chosenCover.getOrDefault(folderType, list.isEmpty() ? "" : list.get(0).id);
        list.forEach(c -> c.j.addProperty("choose", c.id.equals(chosen) ? 1 : 0));
        return list;
    }
}
