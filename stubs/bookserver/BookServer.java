// Stand-in for the app's book server: computes every answer from data.json.
package bookserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

/**
 * The book server the app calls, on 127.0.0.1. Every API call answers {"code":0,"msg":"","data":...};
 * a refused call answers a non-zero code with a message (see the CODE_ constants). Users, sign-ins
 * and rewards live in memory, seeded from data.json.
 */
public class BookServer {
    public static final int DEFAULT_PORT = 8089;
    public static final int CODE_BAD_PARAM = 400, CODE_BAD_LOGIN = 401, CODE_NOT_FOUND = 404,
            CODE_REPEAT_SIGN = 1001, CODE_REPEAT_BIND_TEL_GOLD = 1002;
    static final int CATEGORY_PAGE_SIZE = 20;
    static final String DATA_FILE = "stubs/bookserver/data.json";

    static class Land { String landType, landValue; }
    static class HotWord { String words; Land landModel; }
    static class Category { String id, name, desc; }
    static class Partner { String id, name; }
    static class BookRow {
        String id, title, author, desc, text, partner; int source = 1, volumes;
        List<String> categories = new ArrayList<>(), tags = new ArrayList<>();
    }
    static class UserRow { String userID, pwd, userName, userIconURL = "", tel = "", regDate; float gold; boolean tempUser; }
    static class Version { int versionCode, minVersionCode; float version; String versionDesc; boolean forced; List<String> intro; }
    static class HuoDong { String id, title, intro, start, end; Land land; }
    static class Post { String to, author, text; }
    static class Social { int enable, openType; String itemText, title; List<Post> posts = new ArrayList<>(); }
    static class Data {
        String hint = ""; List<Category> categories; List<Partner> partners; List<BookRow> books; List<String> recommend;
        List<HotWord> hotWords; List<UserRow> users; Version version; List<HuoDong> huodong; Social social;
    }

    static class ApiError extends RuntimeException {
        final int code;
        ApiError(int code, String msg) { super(msg); this.code = code; }
    }

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Data data;
    private final List<BookRow> books = new ArrayList<>();
    private final Map<String, BookRow> bookById = new HashMap<>();
    private final Map<String, UserRow> users = new HashMap<>();
    private final Map<String, LocalDate> lastSign = new HashMap<>();
    private final Set<String> telRewarded = new HashSet<>();
    private int tempUsers, searches;
    private HttpServer http;
    private ExecutorService pool;

    BookServer(Data data) {
        this.data = data;
        for (BookRow b : data.books) {
            if (b.volumes <= 0) { add(b); continue; }
            for (int k = 1; k <= b.volumes; k++) {
                BookRow v = gson.fromJson(gson.toJson(b), BookRow.class);
                v.id = b.id + "-" + k; v.title = b.title + " 第" + k + "卷";
                v.text = "第" + k + "卷\n" + b.text;
                add(v);
            }
        }
        for (UserRow u : data.users) users.put(u.userID, u);
    }

    private void add(BookRow b) { books.add(b); bookById.put(b.id, b); }

    /** Starts a server on 127.0.0.1:port (0 picks a free port) with the shipped data file. */
    public static BookServer start(int port) throws IOException {
        BookServer s = new BookServer(loadData());
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "book-server"); t.setDaemon(true); return t; });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public int getPort() { return http.getAddress().getPort(); }

    public String getBaseUrl() { return "http://127.0.0.1:" + getPort() + "/"; }

    public static void main(String[] args) throws IOException {
        BookServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Book server at " + s.getBaseUrl());
    }

    static Data loadData() throws IOException {
        try (Reader r = Files.newBufferedReader(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) { return new Gson().fromJson(r, Data.class); }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> p = params(ex);
            String base = "http://" + (ex.getRequestHeaders().getFirst("Host") != null
                    ? ex.getRequestHeaders().getFirst("Host") : "127.0.0.1:" + getPort()) + "/";
            if (path.startsWith("api/")) {
                Object answer;
                try {
                    Object d;
                    synchronized (this) { d = api(path.substring(4), p, base); }
                    answer = envelope(0, "", d);
                } catch (ApiError e) {
                    answer = envelope(e.code, e.getMessage(), null);
                }
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("img/") && path.endsWith(".png")) {
                if (path.startsWith("img/cover/") && !bookById.containsKey(path.substring(10, path.length() - 4))) notFound(ex);
                else send(ex, 200, "image/png", png(path));
            } else if (path.startsWith("book/") && path.endsWith(".txt") && bookById.containsKey(path.substring(5, path.length() - 4))) {
                send(ex, 200, "text/plain; charset=utf-8", bookById.get(path.substring(5, path.length() - 4)).text.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("banner")) {
                send(ex, 200, "text/html; charset=utf-8", bannerPage(users.get(p.get("uid"))).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("social/page")) {
                send(ex, 200, "text/html; charset=utf-8", socialPage(users.get(p.get("uid"))).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals(apkPath())) {
                send(ex, 200, "application/vnd.android.package-archive", apk());
            } else {
                notFound(ex);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            try {
                p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException ignored) {
                // a malformed pair is dropped; the call then reports its missing parameter
            }
        }
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> envelope(int code, String msg, Object d) { return obj("code", code, "msg", msg, "data", d); }

    private static String req(Map<String, String> p, String name) {
        String v = p.get(name);
        if (v == null || v.trim().isEmpty()) throw new ApiError(CODE_BAD_PARAM, "缺少参数 " + name);
        return v.trim();
    }

    private static int num(Map<String, String> p, String name, int def) {
        String v = p.get(name);
        if (v == null || v.isEmpty()) return def;
        try { return Integer.parseInt(v.trim()); } catch (NumberFormatException e) { throw new ApiError(CODE_BAD_PARAM, "参数 " + name + " 不是数字"); }
    }

    private static JsonArray jsonList(Map<String, String> p, String name) {
        try { return JsonParser.parseString(req(p, name)).getAsJsonArray(); }
        catch (RuntimeException e) { if (e instanceof ApiError) throw e; throw new ApiError(CODE_BAD_PARAM, "参数 " + name + " 不是 JSON 列表"); }
    }

    // ---- API ----

    private Object api(String call, Map<String, String> p, String base) {
        switch (call) {
            case "user/login": return login(p.get("uid"), p.get("pwd"));
            case "user/info": return userJson(user(p));
            case "user/addGold": return addGold(user(p), num(p, "gold", 0), p.getOrDefault("productId", "sign"));
            case "user/bindTelGold": return bindTelGold(user(p), req(p, "tel"), num(p, "gold", 0));
            case "user/notes": user(p); return jsonList(p, "notes").size();
            case "user/source": req(p, "param"); return null;
            case "app/status": return num(p, "versionCode", 0) >= data.version.minVersionCode;
            case "app/version": return version(num(p, "versionCode", 0), base);
            case "huodong/list": return huodong(base);
            case "social/config": return obj("enable", data.social.enable, "openType", data.social.openType,
                    "itemText", data.social.itemText, "pageUrl", base + "social/page",
                    "normalUrl", base + "img/social/normal.png", "selectedUrl", base + "img/social/selected.png");
            case "social/msgCount": return (int) data.social.posts.stream().filter(x -> x.to.equals("*") || x.to.equals(p.get("uid"))).count();
            case "stat/upload": return jsonList(p, "records").size();
            case "stat/readlog": return jsonList(p, "logs").size();
            case "book/info": return bookJson(book(req(p, "id")));
            case "book/recommend": return itemList(data.recommend.stream().map(this::book).toList());
            case "category/list": return categories();
            case "category/books": return categoryBooks(req(p, "name"), Math.max(1, num(p, "page", 1)));
            case "partner/books": return partnerBooks(req(p, "id"));
            case "series/books": return seriesBooks(req(p, "id"));
            case "search/hotWords": return data.hotWords.stream().map(w -> obj("words", w.words, "landModel", land(w.landModel, base))).toList();
            case "search/hotKeywords": return data.hotWords.stream().map(w -> w.words).toList();
            case "search/hint": return data.hint;
            case "search/suggest": return suggest(p.getOrDefault("kw", "").trim());
            case "search/books": return search(req(p, "kw"), Math.max(1, num(p, "page", 1)), Math.min(100, Math.max(1, num(p, "size", 50))));
            case "search/report": book(req(p, "bookId")); return report(req(p, "action"));
            default: throw new ApiError(CODE_NOT_FOUND, "没有这个接口: " + call);
        }
    }

    private UserRow user(Map<String, String> p) {
        UserRow u = users.get(req(p, "uid"));
        if (u == null) throw new ApiError(CODE_NOT_FOUND, "用户不存在");
        return u;
    }

    private BookRow book(String id) {
        BookRow b = bookById.get(id);
        if (b == null) throw new ApiError(CODE_NOT_FOUND, "书籍不存在: " + id);
        return b;
    }

    private Object login(String uid, String pwd) {
        if (uid == null || uid.isEmpty()) {
            UserRow u = new UserRow();
            u.userID = "t" + (10001 + tempUsers++);
            u.userName = "游客" + u.userID.substring(1);
            u.tempUser = true;
            u.regDate = LocalDate.now().toString();
            users.put(u.userID, u);
            return userJson(u);
        }
        UserRow u = users.get(uid);
        if (u == null || u.tempUser || u.pwd == null || !u.pwd.equals(pwd)) throw new ApiError(CODE_BAD_LOGIN, "用户名或密码错误");
        return userJson(u);
    }

    private Object userJson(UserRow u) {
        boolean isNew = !LocalDate.parse(u.regDate).plusDays(7).isBefore(LocalDate.now());
        return obj("userID", u.userID, "userName", u.userName, "userIconURL", u.userIconURL, "tel", u.tel,
                "newUser", isNew, "tempUser", u.tempUser, "androidGoldNum", u.gold);
    }

    private Object addGold(UserRow u, int gold, String productId) {
        if (gold <= 0) throw new ApiError(CODE_BAD_PARAM, "金币数必须大于 0");
        if (productId.equals("sign")) {
            if (LocalDate.now().equals(lastSign.get(u.userID))) throw new ApiError(CODE_REPEAT_SIGN, "今日已签到");
            lastSign.put(u.userID, LocalDate.now());
        }
        u.gold += gold;
        return userJson(u);
    }

    private Object bindTelGold(UserRow u, String tel, int gold) {
        if (gold <= 0) throw new ApiError(CODE_BAD_PARAM, "金币数必须大于 0");
        if (!telRewarded.add(u.userID)) throw new ApiError(CODE_REPEAT_BIND_TEL_GOLD, "已领取过绑定手机奖励");
        u.tel = tel;
        u.gold += gold;
        return userJson(u);
    }

    private String apkPath() { return "app/reader_" + data.version.versionDesc + ".apk"; }

    /** A client below minVersionCode must update: its update is forced. */
    private Object version(int clientCode, String base) {
        Version v = data.version;
        boolean exist = v.versionCode > clientCode;
        return obj("exist", exist, "versionInfo", !exist ? null : obj("version", v.version, "versionDesc", v.versionDesc,
                "intro", v.intro, "url", base + apkPath(), "type", v.forced || clientCode < v.minVersionCode ? 1 : 0));
    }

    private Object huodong(String base) {
        String today = LocalDate.now().toString();
        List<Object> list = new ArrayList<>();
        for (HuoDong h : data.huodong) {
            if (h.start.compareTo(today) <= 0 && h.end.compareTo(today) >= 0) {
                list.add(obj("id", h.id, "title", h.title, "intro", h.intro, "imgUrl", base + "img/huodong/" + h.id + ".png", "land", land(h.land, base)));
            }
        }
        return list;
    }

    /** A landing target: "book" (landValue = book id), "search" (keywords) or "web" (an absolute page URL). */
    private Object land(Land l, String base) {
        if (l == null) return null;
        boolean relativeWeb = l.landType.equals("web") && !l.landValue.startsWith("http");
        return obj("landType", l.landType, "landValue", relativeWeb ? base + l.landValue : l.landValue);
    }

    private Object bookJson(BookRow b) {
        return obj("bookID", b.id, "bookTitle", b.title, "bookAuthor", b.author, "bookDesc", b.desc,
                "bookURL", "book/" + b.id + ".txt", "ebookCoverURL", "img/cover/" + b.id + ".png", "bookFormat", "txt",
                "categoryName", b.categories.isEmpty() ? "" : b.categories.get(0), "tags", String.join(",", b.tags),
                "bookWords", b.text.length());
    }

    private List<Object> itemList(List<BookRow> list) {
        String requestId = "r" + (++searches);
        List<Object> out = new ArrayList<>();
        for (BookRow b : list) {
            out.add(obj("id", b.id, "title", b.title, "author", b.author, "desc", b.desc, "tags", b.tags,
                    "categories", b.categories, "img", "img/cover/" + b.id + ".png", "requestId", requestId));
        }
        return out;
    }

    private Object categories() {
        List<Object> out = new ArrayList<>();
        for (Category c : data.categories) {
            List<BookRow> in = inCategory(c.name);
            out.add(obj("id", c.id, "name", c.name, "desc", c.desc, "bookCount", in.size(),
                    "img", in.isEmpty() ? "" : "img/cover/" + in.get(0).id + ".png"));
        }
        return out;
    }

    private List<BookRow> inCategory(String name) { return books.stream().filter(b -> b.categories.contains(name)).toList(); }

    private Object categoryBooks(String name, int page) {
        if (data.categories.stream().noneMatch(c -> c.name.equals(name))) throw new ApiError(CODE_NOT_FOUND, "分类不存在: " + name);
        List<BookRow> in = inCategory(name);
        int from = Math.min(in.size(), (page - 1) * CATEGORY_PAGE_SIZE);
        return in.subList(from, Math.min(in.size(), from + CATEGORY_PAGE_SIZE)).stream().map(this::bookJson).toList();
    }

    private Object partnerBooks(String id) {
        Partner partner = data.partners.stream().filter(x -> x.id.equals(id)).findFirst()
                .orElseThrow(() -> new ApiError(CODE_NOT_FOUND, "合作方不存在: " + id));
        return obj("name", partner.name, "books", itemList(books.stream().filter(b -> id.equals(b.partner)).toList()));
    }

    /** A series is a book with volumes; its volumes are the books the constructor made of it. */
    private Object seriesBooks(String id) {
        BookRow series = data.books.stream().filter(b -> b.id.equals(id) && b.volumes > 0).findFirst()
                .orElseThrow(() -> new ApiError(CODE_NOT_FOUND, "系列不存在: " + id));
        List<BookRow> volumes = new ArrayList<>();
        for (int k = 1; k <= series.volumes; k++) volumes.add(book(id + "-" + k));
        return obj("name", series.title, "books", itemList(volumes));
    }

    private static boolean has(String s, String kw) { return s != null && s.toLowerCase(Locale.ROOT).contains(kw.toLowerCase(Locale.ROOT)); }

    private Object suggest(String kw) {
        Set<String> out = new LinkedHashSet<>();
        if (kw.isEmpty()) return out;
        for (BookRow b : data.books) {
            if (has(b.title, kw)) out.add(b.title);
            if (has(b.author, kw)) out.add(b.author);
        }
        return out.stream().limit(10).toList();
    }

    private Object search(String kw, int page, int size) {
        List<BookRow> hits = new ArrayList<>();
        for (int rank = 0; rank < 3; rank++) {
            for (BookRow b : books) {
                boolean m = rank == 0 ? has(b.title, kw) : rank == 1 ? has(b.author, kw)
                        : b.categories.stream().anyMatch(c -> has(c, kw)) || b.tags.stream().anyMatch(t -> has(t, kw));
                if (m && !hits.contains(b)) hits.add(b);
            }
        }
        int from = Math.min(hits.size(), (page - 1) * size), to = Math.min(hits.size(), from + size);
        List<BookRow> pageBooks = hits.subList(from, to);
        List<BookRow> related = new ArrayList<>();
        if (page == 1 && !hits.isEmpty()) {
            for (BookRow b : books) {
                if (related.size() < 6 && !hits.contains(b) && b.categories.stream().anyMatch(hits.get(0).categories::contains)) related.add(b);
            }
        }
        boolean partnerOnly = !pageBooks.isEmpty() && pageBooks.stream().allMatch(b -> b.source == 2);
        return obj("end", to >= hits.size(), "tagDataSource", partnerOnly ? 2 : 1, "books", itemList(pageBooks), "releateBooks", itemList(related));
    }

    private static Object report(String action) {
        if (!Arrays.asList("View", "Search_click").contains(action)) throw new ApiError(CODE_BAD_PARAM, "未知的 action: " + action);
        return null;
    }

    // ---- pages and files ----

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    private String link(String action, String key, String value, String text) {
        String json = gson.toJson(Map.of(key, value));
        String q = URLEncoder.encode(json, StandardCharsets.UTF_8).replace("+", "%20");
        return "<a href=\"protocol://" + action + "?jsondata=" + q + "\">" + esc(text) + "</a>";
    }

    private String page(String title, StringBuilder body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    private String bannerPage(UserRow u) {
        StringBuilder b = new StringBuilder();
        b.append(u == null || u.tempUser ? "<p><a href=\"protocol://login\">登录</a>后签到领金币</p>"
                : "<p>" + esc(u.userName) + "，你有 " + (int) u.gold + " 金币</p>");
        b.append("<h2>推荐书籍</h2><ul>");
        for (String id : data.recommend) b.append("<li>").append(link("openbook", "bookid", id, bookById.get(id).title)).append("</li>");
        b.append("</ul><h2>系列</h2><ul>");
        for (BookRow r : data.books) if (r.volumes > 0) b.append("<li>").append(link("seriesbook", "seriesid", r.id, r.title)).append("</li>");
        b.append("</ul><h2>合作书城</h2><ul>");
        for (Partner r : data.partners) b.append("<li>").append(link("partnerbook", "partnerid", r.id, r.name)).append("</li>");
        b.append("</ul><h2>大家都在搜</h2><ul>");
        for (HotWord w : data.hotWords) if (w.landModel == null) b.append("<li>").append(link("searchbook", "keywords", w.words, w.words)).append("</li>");
        b.append("</ul><p><a href=\"protocol://exit\">返回</a></p>");
        return page(data.huodong.isEmpty() ? "活动" : data.huodong.get(0).title, b);
    }

    private String socialPage(UserRow u) {
        StringBuilder b = new StringBuilder(u == null ? "" : "<p>欢迎，" + esc(u.userName) + "</p>");
        for (Post x : data.social.posts) {
            if (x.to.equals("*") || u != null && x.to.equals(u.userID)) b.append("<p><b>").append(esc(x.author)).append("</b>：").append(esc(x.text)).append("</p>");
        }
        return page(data.social.title, b);
    }

    /** A plain one-colour PNG, its colour taken from the path, so each book's cover differs. */
    private static byte[] png(String path) throws IOException {
        boolean cover = path.startsWith("img/cover/");
        BufferedImage img = new BufferedImage(cover ? 90 : 64, cover ? 120 : 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.8f);
        for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The update package: a zip holding the version's notes (the installer is a stand-in too). */
    private byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("assets/notes.txt"));
            zip.write(("V" + data.version.versionDesc + "\n" + String.join("\n", data.version.intro)).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
