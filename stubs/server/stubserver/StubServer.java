/*
 * Stand-in for the shop's backend, which can't be had: one small HTTP program on 127.0.0.1 at the
 * address that src/main/res/values/strings.xml names as "host". It reads the app's POST form, checks
 * "dydsign" as AuthUtil makes it and the token where a call needs login, and answers
 * {code, msg, data, servertime}. Its state lives in memory, seeded from seed.json beside it.
 * Each area of calls registers itself in its own *Calls class.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    /** The secret that AuthUtil.convertAuth signs with and removes before sending. */
    static final String APP_SECRET = "APP_SECRET_PLACEHOLDER";
    static final int CODE_OK = 1, CODE_FAILED = -1, CODE_BAD_SIGN = -6, CODE_RELOGIN = -905;

    /** One call: the request, answered by a reply (see ok, fail). */
    public interface Call {
        Reply handle(Req req) throws Exception;
    }

    /**
     * A parsed request: path, form fields (lmxhs keeps every value), the bytes of its file parts in
     * their order, and the user its token names.
     */
    public static class Req {
        public String path;
        public String host;
        public final Map<String, List<String>> form = new LinkedHashMap<>();
        public final List<byte[]> files = new ArrayList<>();
        public JsonObject user;
        com.sun.net.httpserver.Headers headers;

        /** A request header (e.g. Range), or null. */
        public String header(String name) {
            return headers == null ? null : headers.getFirst(name);
        }

        public String get(String key) {
            List<String> v = form.get(key);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        public String get(String key, String def) {
            String v = get(key);
            return v == null || v.isEmpty() ? def : v;
        }

        public int getInt(String key, int def) {
            try {
                return Integer.parseInt(get(key));
            } catch (Exception e) {
                return def;
            }
        }

        public double getDouble(String key, double def) {
            try {
                return Double.parseDouble(get(key));
            } catch (Exception e) {
                return def;
            }
        }
    }

    /** A reply: a JSON body, or raw bytes (pages, files) with their content type and status. */
    public static class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        Map<String, String> headers = new HashMap<>();
    }

    public final JsonObject seed;
    /** Users by phone; each holds its token, amounts and lists that the calls make. */
    public final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, Call> calls = new HashMap<>();
    private final Map<String, Call> prefixes = new LinkedHashMap<>();
    private final Map<String, Boolean> needsLogin = new HashMap<>();
    private final List<Req> received = new ArrayList<>();
    final Gson gson = new Gson();

    public StubServer(JsonObject seed) {
        this.seed = seed;
        CommonCalls.register(this);
        HomeCalls.register(this);
        UserCalls.register(this);
        AddressCalls.register(this);
        ShopCalls.register(this);
        OrderCalls.register(this);
        WalletCalls.register(this);
        AppCalls.register(this);
    }

    /** Registers a call open to everybody. */
    public void on(String path, Call call) {
        calls.put(path.toLowerCase(), call);
    }

    /** Registers a call for every path that starts with prefix (pages, images). */
    public void onPrefix(String prefix, Call call) {
        prefixes.put(prefix.toLowerCase(), call);
    }

    /** Registers a call that needs a logged-in user: its token must name one, else code -905. */
    public void onUser(String path, Call call) {
        on(path, call);
        needsLogin.put(path.toLowerCase(), true);
    }

    /** The requests received so far, oldest first. */
    public synchronized List<Req> received() {
        return new ArrayList<>(received);
    }

    public synchronized Req lastRequest(String path) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).path.equalsIgnoreCase(path)) {
                return received.get(i);
            }
        }
        return null;
    }

    public Reply ok(Object data) {
        return reply(CODE_OK, "", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
    }

    public Reply fail(int code, String msg) {
        return reply(code, msg, null);
    }

    /** {code, msg, data}; no data when data is null. */
    public Reply reply(int code, String msg, JsonElement data) {
        JsonObject root = new JsonObject();
        root.addProperty("code", code);
        root.addProperty("msg", msg);
        if (data != null) {
            root.add("data", data);
        }
        return json(root);
    }

    public Reply json(JsonObject root) {
        root.addProperty("servertime", System.currentTimeMillis());
        Reply r = new Reply();
        r.body = root.toString().getBytes(StandardCharsets.UTF_8);
        return r;
    }

    public static Reply raw(int status, String type, byte[] body) {
        Reply r = new Reply();
        r.status = status;
        r.type = type;
        r.body = body;
        return r;
    }

    public static String md5(String s) throws Exception {
        return md5(s.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] bytes) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** The sign as AuthUtil.signature makes it, over every field but dydsign, with the secret. */
    static String sign(Map<String, List<String>> form) throws Exception {
        TreeSet<String> keys = new TreeSet<>(form.keySet());
        keys.add("appsecret");
        keys.remove("dydsign");
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            // the file parts of a multipart form (see parseMultipart) are not signed
            if (key.startsWith("_") || !"appsecret".equals(key) && form.get(key).stream().allMatch(v -> v.startsWith("file:"))) {
                continue;
            }
            String value = "appsecret".equals(key) ? APP_SECRET : String.join(",", form.get(key));
            sb.append(key).append(':').append(value).append(',');
        }
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        return md5(sb.toString());
    }

    /** The user of this phone, made on first use; each call gives it a new token (a login). */
    public synchronized JsonObject login(String phone) {
        JsonObject user = users.computeIfAbsent(phone, p -> {
            JsonObject u = new JsonObject();
            u.addProperty("phone", p);
            return u;
        });
        user.addProperty("token", java.util.UUID.randomUUID().toString().replace("-", ""));
        return user;
    }

    public JsonObject userByToken(String token) {
        return token == null || token.isEmpty() ? null
                : userWhere(u -> u.has("token") && token.equals(u.get("token").getAsString()));
    }

    /** The user of phone, or null. */
    public synchronized JsonObject user(String phone) {
        return users.get(phone);
    }

    /** The first user for whom test holds, or null. */
    public synchronized JsonObject userWhere(Predicate<JsonObject> test) {
        for (JsonObject u : users.values()) {
            if (test.test(u)) {
                return u;
            }
        }
        return null;
    }

    /** The user's array under key, made empty on first use. */
    static JsonArray list(JsonObject user, String key) {
        synchronized (user) {
            if (!user.has(key)) {
                user.add(key, new JsonArray());
            }
            return user.getAsJsonArray(key);
        }
    }

    /** Page pageIndex (from 1) of pageSize items (10 unless given); a page past the end is empty. */
    static <T> List<T> page(List<T> items, Req req) {
        int size = Math.max(req.getInt("pageSize", 10), 1);
        int from = Math.min((Math.max(req.getInt("pageIndex", 1), 1) - 1) * size, items.size());
        return items.subList(from, Math.min(from + size, items.size()));
    }

    /** The item of list whose key is value (items without that key are passed over), or null. */
    static JsonObject byKey(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            JsonElement found = e.getAsJsonObject().get(key);
            if (found != null && !found.isJsonNull() && found.getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Yuan with two decimals, e.g. "56.50". */
    static String money(double yuan) {
        return String.format(Locale.ROOT, "%.2f", yuan);
    }

    Reply serve(Req req) throws Exception {
        String key = req.path.toLowerCase();
        Reply asked = AppCalls.nextCode(this, key);
        if (asked != null) {
            return asked;
        }
        Call call = calls.get(key);
        for (Map.Entry<String, Call> p : prefixes.entrySet()) {
            if (call == null && key.startsWith(p.getKey())) {
                return p.getValue().handle(req);
            }
        }
        if (call == null) {
            return raw(404, "text/plain", ("no call " + req.path).getBytes(StandardCharsets.UTF_8));
        }
        // every call is signed; pages, images and files (the prefixes above) are not
        if (!req.form.containsKey("dydsign") || !sign(req.form).equals(req.get("dydsign"))
                || !req.path.substring(1).equals(req.get("dydmethodname", "").replaceFirst("^/", ""))) {
            return fail(CODE_BAD_SIGN, "签名验证错误");
        }
        req.user = userByToken(req.get("token"));
        if (needsLogin.containsKey(key) && req.user == null) {
            return fail(CODE_RELOGIN, "请重新登录");
        }
        return call.handle(req);
    }

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = new Req();
            URI uri = ex.getRequestURI();
            req.path = uri.getPath();
            req.host = "http://" + ex.getRequestHeaders().getFirst("Host");
            req.headers = ex.getRequestHeaders();
            parseForm(uri.getRawQuery(), req.form);
            if ("POST".equals(ex.getRequestMethod())) {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                byte[] body = readAll(ex.getRequestBody());
                if (type != null && type.startsWith("multipart/")) {
                    parseMultipart(body, type, req);
                } else {
                    parseForm(new String(body, StandardCharsets.UTF_8), req.form);
                }
            }
            synchronized (this) {
                received.add(req);
            }
            reply = serve(req);
        } catch (Exception e) {
            e.printStackTrace();
            reply = raw(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        ex.getResponseHeaders().add("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void parseForm(String s, Map<String, List<String>> form) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            form.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    /**
     * Text parts become fields; a file part is kept under its name as "file:<size>:<filename>", and
     * its bytes in the request's files.
     */
    static void parseMultipart(byte[] body, String type, Req req) {
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?");
        for (String part : text.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            Matcher m = name.matcher(part.substring(0, split));
            if (!m.find()) {
                continue;
            }
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            if (m.group(2) != null) {
                req.files.add(value.getBytes(StandardCharsets.ISO_8859_1));
                value = "file:" + value.length() + ":" + m.group(2);
            } else {
                value = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
            req.form.computeIfAbsent(m.group(1), x -> new ArrayList<>()).add(value);
        }
    }

    /** The port of the app's "host" string in src/main/res/values/strings.xml. */
    public static int hostPort() throws IOException {
        String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<string name=\"host\">http://127\\.0\\.0\\.1:(\\d+)</string>").matcher(xml);
        if (!m.find()) {
            throw new IOException("strings.xml names no host on 127.0.0.1");
        }
        return Integer.parseInt(m.group(1));
    }

    public static JsonObject loadSeed() throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        return this;
    }

    private static StubServer running;

    /** The one server of this process, started on first use. */
    public static synchronized StubServer get() throws IOException {
        if (running == null) {
            running = new StubServer(loadSeed()).start(hostPort());
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        get();
        System.out.println("stub server on http://127.0.0.1:" + hostPort());
    }
}
