// Stand-in for the Dorlerio app's backend, written for this project (the real one cannot be had):
// the HTTP frame, request parsing, routing and the shared state. Routes live in the *Routes files.
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    static final String SETTING = "DORLERIO_SERVER", DEFAULT_BASE = "http://127.0.0.1:8765";

    /** An error reply: HTTP status plus the app's {status, code, message, success} body. */
    static final class Fail extends RuntimeException {
        final int status, code;
        Fail(int status, int code, String message) { super(message); this.status = status; this.code = code; }
    }

    /** A non-JSON or non-200 reply. */
    static final class Reply {
        final int status; final String type; final byte[] body;
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    interface Route { Object handle(Req r) throws Exception; }

    /** One request: path, the id after a prefix route, params from query, form, multipart or JSON. */
    final class Req {
        final String method, path; String id = "";
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        JsonObject json;
        Req(String method, String path) { this.method = method; this.path = path; }
        String p(String k) { List<String> v = params.get(k); return v == null || v.isEmpty() ? null : v.get(0); }
        String p(String k, String dflt) { String v = p(k); return v == null || v.isEmpty() ? dflt : v; }
        List<String> all(String k) { return params.getOrDefault(k, Collections.emptyList()); }
        String need(String k) { String v = p(k); if (v == null || v.isEmpty()) throw new Fail(400, -1, "missing " + k); return v; }
        double number(String k) { try { return Double.parseDouble(need(k).trim()); } catch (NumberFormatException e) { throw new Fail(400, -1, "bad " + k); } }
        int page() { try { return Math.max(1, Integer.parseInt(p("page", "1"))); } catch (NumberFormatException e) { return 1; } }
        /** The caller, from its access token; 401 with body code -100 when missing or unknown. */
        User me() {
            String t = p("access_token", p("accessToken"));
            User u = t == null ? null : users.get(accessTokens.get(t));
            if (u == null) throw new Fail(401, -100, "token invalid, please log in again");
            return u;
        }
    }

    /** A registered user: the public profile plus what the server keeps to itself. */
    static final class User {
        final int uid; final JsonObject profile = new JsonObject(); String password;
        double money, freeze, credit;
        User(int uid) { this.uid = uid; }
        String phone() { return profile.get("phone").getAsString(); }
        String s(String k) { JsonElement e = profile.get(k); return e == null || e.isJsonNull() ? "" : e.getAsString(); }
    }

    /** A table of JSON rows with integer ids ("id"); keys starting with '$' are internal and never sent. */
    static final class Table {
        final Map<Integer, JsonObject> rows = new LinkedHashMap<>(); int next = 1;
        JsonObject add(JsonObject o) { int id = next++; o.addProperty("id", id); rows.put(id, o); return o; }
        JsonObject get(int id) { JsonObject o = rows.get(id); if (o == null) throw new Fail(404, -1, "not found"); return o; }
        JsonObject get(String id) { try { return get(Integer.parseInt(id)); } catch (NumberFormatException e) { throw new Fail(404, -1, "not found"); } }
        List<JsonObject> all() { return new ArrayList<>(rows.values()); }
    }

    // ---- state (guarded by the server's lock: one request at a time) ----
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> accessTokens = new HashMap<>(), refreshTokens = new HashMap<>(), loginCodes = new HashMap<>();
    final Map<String, String> checkCodes = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, JsonArray> uploadTargets = new HashMap<>();
    final Random random = new Random();
    final String secret = Long.toHexString(random.nextLong());  // signs upload policies
    final Table comments = new Table();  // ratings of users (orders and market)
    final Table history = new Table();   // every movement of money
    final Table orders = new Table();    // factory, design and supply orders ($kind), their bids inside
    final Table goods = new Table(), purchases = new Table();
    final Table news = new Table(), reports = new Table();  // news articles (from data.json); usage reports
    final Table materials = new Table(), draws = new Table(), messages = new Table();  // older version's data
    final Map<String, String> art = new HashMap<>();  // path → title of an image drawn on first request
    JsonObject data = new JsonObject();  // banners, activities, news: loaded at start from stubs/server/data.json

    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer http;

    private StubServer() {
        AccountRoutes.install(this);
        OrderRoutes.install(this);
        MarketRoutes.install(this);
        WalletRoutes.install(this);
        InfoRoutes.install(this);
        LegacyRoutes.install(this);
        LegacyOrderRoutes.install(this);
        FileRoutes.install(this);
    }

    /** Registers a route; methods is e.g. "GET" or "GET,POST"; a path ending in '/' is a prefix taking an id. */
    void on(String methods, String path, Route r) { for (String m : methods.split(",")) routes.put(m + " " + path, r); }

    /** The path "/api/" + the DorlerioAPI field name in lower case (prefix fields get "/" added by the caller). */
    static String api(String field) { return "/api/" + field.toLowerCase(Locale.ROOT); }

    // ---- public API for main and tests ----
    public static StubServer start(int port) {
        StubServer s = new StubServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) { throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e); }
        s.http.createContext("/", s::serve);
        s.http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; }));
        s.http.start();
        return s;
    }

    public void stop() { http.stop(0); ((ExecutorService) http.getExecutor()).shutdownNow(); }

    public int port() { return http.getAddress().getPort(); }

    /** The server's own root URL, for absolute links in replies. */
    String base() { return "http://127.0.0.1:" + port(); }

    public static int portFromSetting() {
        String base = System.getenv(SETTING);
        base = base == null || base.trim().isEmpty() ? DEFAULT_BASE : base.trim();
        int port = URI.create(base.contains("://") ? base : "http://" + base).getPort();
        return port < 0 ? 80 : port;
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(portFromSetting());
        System.out.println("stub server on http://127.0.0.1:" + s.port());
        Thread.currentThread().join();  // serve until killed
    }

    /** The SMS code the server "sent" to this phone (no SMS exists), or null. */
    public synchronized String lastCheckCode(String phone) { return checkCodes.get(phone); }

    /** The profile of the user with this phone, as the app would get it, or null. */
    public synchronized JsonObject userByPhone(String phone) { User u = byPhone(phone); return u == null ? null : AccountRoutes.profile(u); }

    /** The wallet {money, cash, freeze, credit} of the user with this phone. */
    public synchronized JsonObject wallet(String phone) { return WalletRoutes.wallet(mustPhone(phone)); }

    /** Every order (factory, design, supply) the server holds, with its bids, as stored. */
    public synchronized JsonArray orders() { return copyAll(orders.all()); }

    /** Every goods item and every market purchase (TradeRecord) the server holds. */
    public synchronized JsonArray goods() { return copyAll(goods.all()); }
    public synchronized JsonArray purchases() { return copyAll(purchases.all()); }

    /** The usage reports (/stat/report) as JSON text: [{key, value, uid, createdAt}]. */
    public synchronized String reports() { return copyAll(reports.all()).toString(); }

    /** The back office approving a user's submitted verification (personal, or enterprise when a name was given). */
    public synchronized void approveVerification(String phone) { AccountRoutes.approve(mustPhone(phone)); }

    /** Confirms the pending enterprise (bank transfer) charges of a user, as the back office would; returns the sum credited. */
    public synchronized double confirmCharges(String phone) { return WalletRoutes.confirmCharges(this, mustPhone(phone)); }

    // ---- helpers shared by the routes ----
    User byPhone(String phone) { for (User u : users.values()) if (u.phone().equals(phone)) return u; return null; }
    User mustPhone(String phone) { User u = byPhone(phone); if (u == null) throw new IllegalArgumentException("no user " + phone); return u; }
    User user(int uid) { User u = users.get(uid); if (u == null) throw new Fail(404, -1, "no such user"); return u; }
    User user(String uid) { try { return user(Integer.parseInt(uid)); } catch (NumberFormatException e) { throw new Fail(404, -1, "no such user"); } }
    String token() { return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime()); }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], tree(kv[i + 1]));
        return o;
    }
    static JsonElement tree(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) { JsonArray a = new JsonArray(); for (Object x : (Collection<?>) v) a.add(tree(x)); return a; }
        return new JsonPrimitive(v.toString());
    }
    static String str(JsonObject o, String k) { JsonElement e = o.get(k); return e == null || e.isJsonNull() ? "" : e.getAsString(); }
    static double num(JsonObject o, String k) { try { return Double.parseDouble(str(o, k)); } catch (NumberFormatException e) { return 0; } }
    static String now() { return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    /** A deep copy without the internal '$' keys: what goes out on the wire. */
    static JsonElement out(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) if (!x.getKey().startsWith("$")) o.add(x.getKey(), out(x.getValue()));
            return o;
        }
        if (e.isJsonArray()) { JsonArray a = new JsonArray(); for (JsonElement x : e.getAsJsonArray()) a.add(out(x)); return a; }
        return e;
    }
    static JsonArray copyAll(List<JsonObject> rows) { JsonArray a = new JsonArray(); for (JsonObject o : rows) a.add(new JsonParser().parse(o.toString())); return a; }

    /** One page of a list as a JSON array (10 per page unless the request says 'limit'). */
    static JsonArray page(Req r, List<? extends JsonElement> list) {
        int size = 10;
        try { size = Math.max(1, Integer.parseInt(r.p("limit", "10"))); } catch (NumberFormatException ignored) { }
        JsonArray a = new JsonArray();
        for (int i = (r.page() - 1) * size; i < list.size() && i < r.page() * size; i++) a.add(out(list.get(i)));
        return a;
    }
    static JsonObject ok() { return obj("code", 0, "status", 200, "message", "ok", "success", true); }

    // ---- HTTP ----
    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = parse(ex);
            synchronized (this) { reply = dispatch(r); }
        } catch (Fail f) {
            reply = json(f.status, obj("status", f.status, "code", f.code, "message", f.getMessage(), "success", false));
        } catch (Exception e) {
            e.printStackTrace();
            reply = json(500, obj("status", 500, "code", -1, "message", String.valueOf(e), "success", false));
        }
        if (reply.type != null) ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(reply.body); }
    }

    private Reply dispatch(Req r) throws Exception {
        Route route = routes.get(r.method + " " + r.path);
        for (int i = r.path.length() - 1; route == null && i > 0; i--) {
            if (r.path.charAt(i - 1) != '/') continue;
            route = routes.get(r.method + " " + r.path.substring(0, i));
            if (route != null) r.id = r.path.substring(i);
        }
        if (route == null) throw new Fail(404, -1, "no route " + r.method + " " + r.path);
        Object o = route.handle(r);
        return o instanceof Reply ? (Reply) o : json(200, out((JsonElement) o));
    }

    static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Req parse(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String raw = uri.getRawPath() != null && uri.getRawAuthority() == null ? uri.getRawPath() : uri.toString().split("\\?")[0];
        Req r = new Req(ex.getRequestMethod().toUpperCase(Locale.ROOT), URI.create(raw.replaceAll("(?<!:)/{2,}", "/")).getPath());  // base URL + "/path" may double a slash (not the "://" of a proxied URL)
        form(r, uri.getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
        if (body.length == 0) return r;
        if (type.startsWith("multipart/form-data")) multipart(r, body, ex.getRequestHeaders().getFirst("Content-Type"));
        else if (type.startsWith("application/json") || new String(body, StandardCharsets.UTF_8).trim().startsWith("{")) r.json = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        else form(r, new String(body, StandardCharsets.UTF_8));
        return r;
    }

    private static void form(Req r, String s) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8");
            r.params.computeIfAbsent(k, x -> new ArrayList<>()).add(eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
    }

    private static void multipart(Req r, byte[] body, String contentType) {
        String boundary = contentType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] value = Arrays.copyOfRange(body, headEnd + 4, next - 2);  // strip the CRLF before the delimiter
            String name = head.replaceAll("(?is).*\\bname=\"([^\"]*)\".*", "$1");
            if (head.toLowerCase(Locale.ROOT).contains("filename=")) r.files.put(name, value);
            else r.params.computeIfAbsent(name, x -> new ArrayList<>()).add(new String(value, StandardCharsets.UTF_8));
            at = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
