/*
 * Stand-in for the app's remote servers, which cannot be reached here: the Salad backend (remote config,
 * operation config, account: register / session refresh / user info / VIP check / SMS code and mobile login /
 * logout / destroy, market activation, coupons, product list, templates, classify lists, ads, projects and their
 * plan upload, music styles and lists, music link parsing, scenery shots), the music platforms' song pages used
 * during link parsing, and the CDN (images, videos, music, template materials).
 *
 * A JDK HttpServer on 127.0.0.1 with an ephemeral port. start() returns the base URL ("http://127.0.0.1:PORT");
 * every host setting of the app is pointed at it. Answers come from the data files in stubs/server/ (read from the
 * file system relative to the working directory, the project root; "{base}" in them becomes the base URL) and from
 * in-memory state (users, sessions, SMS codes, coupon use, projects). The path table is in PATHS below.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    /** Paths answered (method, path pattern). The envelope is BaseResp {code,msg,data} for /app, PayResp {status,message,data} for /api. */
    public static final String[] PATHS = {
            "GET  /app/v1/config", "GET  /app/v1/operation/config",
            "POST /app/v1/user/register", "POST /app/v1/user/refresh_token", "GET  /app/v1/user/info",
            "POST /app/v1/user/vip", "POST /app/v1/sms/send", "POST /app/v1/user/login/mobile",
            "POST /app/v1/user/logout", "POST /app/v1/user/destroy", "POST /app/v1/market/active",
            "POST /app/v1/coupon/redeem", "POST /api/vip/coupon/redeem", "GET  /api/vip/getProductList",
            "GET  /app/v1/templates", "GET  /app/v1/classify/list", "GET  /app/v1/template/{id}",
            "GET  /app/v1/template/{id}/materials", "GET  /app/v1/ads",
            "POST /app/v2/project", "GET  /app/v2/project/{id}", "POST /app/v2/project/{id}/upload_plan",
            "POST /app/v2/project/{id}/start_make", "GET  /app/v2/project/{id}/status",
            "POST /app/v2/project/{id}/update_status",
            "GET  /app/v1/music_style", "GET  /app/v1/musics",
            "POST /app/v1/3rdparty_music/share_parse", "POST /app/v1/3rdparty_music/music_parse",
            "GET  /platform/song", "GET  /platform/short", "GET  /app/v1/scene/list", "POST /app/v2/scenery_shots", "GET  /cdn/{file}", "GET  /h5/{page}",
            "POST /api/pay/createOrder", "GET  /api/pay/orderStatus", "POST /api/pay/verify", "POST /api/pay/syncOrder",
    };

    /** One request the server received, kept so tests can check what the app sent. */
    public static final class Received {
        public final String method;
        public final String path;
        public final String query;
        public final String body;
        public final JsonObject params;

        Received(String method, String path, String query, String body, JsonObject params) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.params = params;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body);
        }
    }

    private static final class User {
        final String id;
        String name;
        String mobile = "";
        long vipFrom;
        long vipUntil;
        final Set<String> redeemed = new HashSet<>();

        User(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static final class Coupon {
        final String code;
        final int days;
        final long expireTime;
        final int maxUses;
        final Set<String> usedBy = new HashSet<>();

        Coupon(String code, int days, long expireTime, int maxUses) {
            this.code = code;
            this.days = days;
            this.expireTime = expireTime;
            this.maxUses = maxUses;
        }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static HttpServer server;
    private static ExecutorService executor;
    private static String baseUrl;
    private static File dataDir;

    private static final List<Received> received = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, User> users = new ConcurrentHashMap<>();
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();      // token -> user id
    private static final Map<String, String> devices = new ConcurrentHashMap<>();       // device id -> user id
    private static final Map<String, String> smsCodes = new ConcurrentHashMap<>();      // "cc-phone" -> code
    private static final Map<String, Coupon> coupons = new ConcurrentHashMap<>();
    private static final Map<String, JsonObject> projects = new ConcurrentHashMap<>();
    private static final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    private static final Set<String> paid = Collections.synchronizedSet(new HashSet<>()); // order ids or store purchase tokens
    private static final Set<String> activated = Collections.synchronizedSet(new HashSet<>());
    private static final AtomicInteger ids = new AtomicInteger(1000);

    private StubServer() {
    }

    /** Starts the server (once) and returns its base URL, e.g. "http://127.0.0.1:41234". */
    public static synchronized String start() throws IOException {
        if (server != null) return baseUrl;
        dataDir = findDataDir();
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(executor);
        s.createContext("/", StubServer::handle);
        baseUrl = "http://127.0.0.1:" + s.getAddress().getPort();
        resetState();
        s.start();
        server = s;
        return baseUrl;
    }

    /** Stops the server and forgets its state. */
    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
        executor = null;
        baseUrl = null;
    }

    public static synchronized String baseUrl() {
        return baseUrl;
    }

    /** The requests received so far, oldest first. */
    public static List<Received> requests() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public static void clearRequests() {
        received.clear();
    }

    /** The SMS code last issued to the phone (what the user would read on the phone), or null. */
    public static String lastSmsCode(String countryCode, String phone) {
        return smsCodes.get(countryCode + "-" + phone);
    }

    /** The stored project, or null. */
    public static JsonObject project(String projectId) {
        return projects.get(projectId);
    }

    /**
     * Only a test's own call makes a payment count as paid: the order id (or store purchase token) given here, as a pay
     * provider tells the merchant's server; a paid order gives its user the product's VIP time.
     */
    public static void markPaid(String orderIdOrReceipt) {
        paid.add(orderIdOrReceipt);
        JsonObject order = orders.get(orderIdOrReceipt);
        if (order == null) return;
        try {
            User user = users.get(order.get("userId").getAsString());
            JsonObject product = findProduct(order.get("productId").getAsString());
            if (user != null && product != null) grantVip(user, product, orderIdOrReceipt);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stored pay order, or null. */
    public static JsonObject order(String orderId) {
        return orders.get(orderId);
    }

    /** Set by a test: the operation config asks the app to update to this download URL (null: as in config.json). */
    public static volatile String updateUrl;

    /** Set by a test: every path answers HTTP 503, as a backend that is down. */
    public static volatile boolean unavailable;

    /** Forgets the state and requests of earlier tests: a new server, as the app sees it. */
    public static void resetState() throws IOException {
        received.clear();
        orders.clear();
        paid.clear();
        users.clear();
        sessions.clear();
        devices.clear();
        smsCodes.clear();
        projects.clear();
        activated.clear();
        coupons.clear();
        for (JsonElement e : data("coupons.json").getAsJsonArray("coupons")) {
            JsonObject c = e.getAsJsonObject();
            String code = c.get("code").getAsString();
            coupons.put(code.toUpperCase(), new Coupon(code, c.get("days").getAsInt(),
                    c.get("expireTime").getAsLong(), c.get("maxUses").getAsInt()));
        }
    }

    private static File findDataDir() {
        String prop = System.getProperty("stub.server.dir");
        if (prop != null) return new File(prop);
        File dir = new File("").getAbsoluteFile();
        while (dir != null) {
            File candidate = new File(dir, "stubs/server");
            if (new File(candidate, "templates.json").isFile()) return candidate;
            dir = dir.getParentFile();
        }
        return new File("stubs/server");
    }

    /** Reads a data file, with "{base}" replaced by the base URL. */
    private static JsonObject data(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("{base}", baseUrl)).getAsJsonObject();
    }

    // ---------------------------------------------------------------- request handling

    private static final class Request {
        final HttpExchange exchange;
        final String method;
        final String path;
        final JsonObject params = new JsonObject();
        final String body;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod().toUpperCase();
            this.path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            this.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            parseForm(query, params);
            String trimmed = body.trim();
            if (trimmed.startsWith("{")) {
                try {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseString(trimmed).getAsJsonObject().entrySet()) {
                        params.add(e.getKey(), e.getValue());
                    }
                } catch (RuntimeException ignored) {
                    // not JSON after all: left to the handler through body
                }
            } else if (trimmed.contains("=")) {
                parseForm(trimmed, params);
            }
            received.add(new Received(method, path, query, body, params.deepCopy()));
        }

        /** The first present, non-empty parameter among the names, as text; "" if none. */
        String param(String... names) {
            for (String n : names) {
                JsonElement e = params.get(n);
                if (e != null && !e.isJsonNull()) {
                    String v = e.isJsonPrimitive() ? e.getAsString() : e.toString();
                    if (!v.isEmpty()) return v;
                }
            }
            return "";
        }

        String header(String name) {
            Headers h = exchange.getRequestHeaders();
            String v = h.getFirst(name);
            return v == null ? "" : v;
        }

        /** The session token, from a header or a parameter. */
        String token() {
            String auth = header("Authorization");
            if (auth.startsWith("Bearer ")) auth = auth.substring(7);
            for (String v : new String[]{header("token"), header("sessionToken"), header("X-Session-Token"), auth,
                    param("token", "sessionToken", "userToken")}) {
                if (!v.isEmpty()) return v;
            }
            return "";
        }
    }

    private static void parseForm(String text, JsonObject into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.addProperty(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final class Reply {
        final int httpStatus;
        final String contentType;
        final byte[] bytes;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int httpStatus, String contentType, byte[] bytes) {
            this.httpStatus = httpStatus;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            reply = unavailable ? json(503, "{\"code\":503,\"msg\":\"unavailable\",\"data\":null}") : route(request);
        } catch (Exception e) {
            reply = json(500, "{\"code\":500,\"msg\":\"" + e.getClass().getSimpleName() + "\",\"data\":null}");
        }
        Headers h = exchange.getResponseHeaders();
        h.set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> e : reply.headers.entrySet()) h.set(e.getKey(), e.getValue());
        boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
        if (head) {
            h.set("Content-Length", String.valueOf(reply.bytes.length));
            exchange.sendResponseHeaders(reply.httpStatus, -1);
        } else {
            exchange.sendResponseHeaders(reply.httpStatus, reply.bytes.length == 0 ? -1 : reply.bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.bytes);
            }
        }
        exchange.close();
    }

    private static final Pattern TEMPLATE = Pattern.compile("/app/v1/template/([^/]+)(/materials)?");
    private static final Pattern PROJECT = Pattern.compile("/app/v2/project/([^/]+)(?:/(upload_plan|start_make|status|update_status))?");

    private static Reply route(Request r) throws IOException {
        String p = r.path.length() > 1 && r.path.endsWith("/") ? r.path.substring(0, r.path.length() - 1) : r.path;
        if (p.startsWith("/cdn/")) return cdn(p.substring("/cdn/".length()));
        if (p.startsWith("/h5/")) return cdn(p.substring(1));
        switch (p) {
            case "/app/v1/config":
                return ok(data("config.json").get("globalConf"));
            case "/app/v1/operation/config":
                return ok(operationConfig());
            case "/app/v1/user/register":
                return register(r);
            case "/app/v1/user/refresh_token":
                return refreshToken(r);
            case "/app/v1/user/info":
                return userInfo(r);
            case "/app/v1/user/vip":
                return vipInfo(r);
            case "/app/v1/sms/send":
                return sendSms(r);
            case "/app/v1/user/login/mobile":
                return mobileLogin(r);
            case "/app/v1/user/logout":
                return logout(r);
            case "/app/v1/user/destroy":
                return destroy(r);
            case "/app/v1/market/active":
                return marketActive(r);
            case "/app/v1/coupon/redeem":
                return redeem(r, false);
            case "/api/vip/coupon/redeem":
                return redeem(r, true);
            case "/api/vip/getProductList":
                return payOk(data("products.json"));
            case "/app/v1/templates":
                return templates(r);
            case "/app/v1/classify/list":
                return ok(data("templates.json").get("classifyList"));
            case "/app/v1/ads":
                return ads(r);
            case "/app/v2/project":
                return createProject(r);
            case "/app/v1/music_style":
                return ok(data("music.json").get("styles"));
            case "/app/v1/musics":
                return musics(r);
            case "/app/v1/3rdparty_music/share_parse":
                return shareParse(r);
            case "/app/v1/3rdparty_music/music_parse":
                return musicParse(r);
            case "/platform/song":
                return platformSong(r);
            case "/platform/short":
                return platformShortLink(r);
            case "/app/v1/scene/list":
                return ok(data("scenes.json").get("scenes").getAsJsonArray(), "scenes");
            case "/app/v2/scenery_shots":
                return sceneryShots(r);
            case "/api/pay/createOrder":
                return createOrder(r);
            case "/api/pay/orderStatus":
                return orderStatus(r);
            case "/api/pay/verify":
                return verifyPayment(r);
            case "/api/pay/syncOrder":
                return syncOrder(r);
            default:
                break;
        }
        Matcher m = TEMPLATE.matcher(p);
        if (m.matches()) return m.group(2) == null ? templateById(m.group(1)) : materials(m.group(1));
        m = PROJECT.matcher(p);
        if (m.matches()) return project(r, m.group(1), m.group(2));
        return json(404, "{\"code\":404,\"msg\":\"no such path " + p.replace("\"", "") + "\",\"data\":null}");
    }

    // ---------------------------------------------------------------- envelopes

    private static Reply json(int status, String text) {
        return new Reply(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply envelope(String codeKey, String msgKey, int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty(codeKey, code);
        o.addProperty(msgKey, msg);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return json(200, GSON.toJson(o));
    }

    private static JsonObject operationConfig() throws IOException {
        JsonObject config = data("config.json").getAsJsonObject("operationConfig");
        String url = updateUrl;
        if (url != null) {
            JsonObject update = new JsonObject();
            update.addProperty("isUpdate", true);
            update.addProperty("url", url);
            config.add("updateConfig", update);
        }
        return config;
    }

    private static Reply ok(JsonElement data) {
        return envelope("code", "msg", 200, "ok", data);
    }

    private static Reply ok(JsonElement value, String key) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return ok(o);
    }

    private static Reply fail(int code, String msg) {
        return envelope("code", "msg", code, msg, JsonNull.INSTANCE);
    }

    private static Reply payOk(JsonElement data) {
        return envelope("status", "message", 200, "ok", data);
    }

    // ---------------------------------------------------------------- account

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static String newId(String prefix) {
        return prefix + ids.incrementAndGet();
    }

    private static JsonObject newSession(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user.id);
        JsonObject o = new JsonObject();
        o.addProperty("sessionToken", token);
        return o;
    }

    private static User sessionUser(Request r) {
        String userId = sessions.get(r.token());
        return userId == null ? null : users.get(userId);
    }

    private static Reply register(Request r) {
        String device = r.param("deviceId", "eid", "oaid", "androidId");
        User user = null;
        if (!device.isEmpty() && devices.containsKey(device)) user = users.get(devices.get(device));
        if (user == null) {
            user = new User(newId("u"), "");
            user.name = "用户" + user.id.substring(1);
            users.put(user.id, user);
            if (!device.isEmpty()) devices.put(device, user.id);
        }
        return ok(newSession(user));
    }

    private static Reply refreshToken(Request r) {
        User user = sessionUser(r);
        if (user == null) return fail(401, "session expired");
        return ok(newSession(user));
    }

    private static JsonObject vipJson(User user) {
        JsonObject o = new JsonObject();
        int state = user.vipUntil == 0 ? 0 : (user.vipUntil > now() ? 1 : 2);
        o.addProperty("expires", user.vipUntil == 0 ? "" : String.valueOf(user.vipUntil));
        o.addProperty("isVip", state);
        return o;
    }

    private static Reply userInfo(Request r) {
        User user = sessionUser(r);
        if (user == null) return fail(401, "not logged in");
        JsonObject o = new JsonObject();
        o.addProperty("id", user.id);
        o.addProperty("name", user.name);
        o.addProperty("avatar", baseUrl + "/cdn/img/icon_classify.png");
        JsonObject login = new JsonObject();
        login.addProperty("mobile", user.mobile);
        o.add("login", login);
        JsonObject member = new JsonObject();
        member.addProperty("from", user.vipFrom);
        member.addProperty("until", user.vipUntil);
        member.addProperty("isGiftVip", !user.redeemed.isEmpty());
        member.addProperty("isOperationVip", false);
        member.addProperty("isAppleVip", false);
        member.addProperty("isSandbox", false);
        member.addProperty("productId", "");
        o.add("member", member);
        return ok(o);
    }

    private static Reply vipInfo(Request r) {
        User user = sessionUser(r);
        if (user == null) user = users.get(r.param("userId", "uid"));
        if (user == null) return fail(401, "not logged in");
        return ok(vipJson(user));
    }

    private static String phoneKey(Request r) {
        String cc = r.param("countryCode", "areaCode", "cc", "zone");
        if (cc.isEmpty()) cc = "86";
        return cc.replace("+", "") + "-" + r.param("phone", "mobile", "phoneNumber", "phoneStr");
    }

    private static Reply sendSms(Request r) {
        String phone = r.param("phone", "mobile", "phoneNumber", "phoneStr");
        if (!phone.matches("\\d{5,15}")) return fail(400, "手机号格式错误");
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        // No text message goes out; the code only waits here for lastSmsCode and is dropped after
        // one matching login.
        smsCodes.put(phoneKey(r), code);
        return ok(new JsonObject());
    }

    private static Reply mobileLogin(Request r) {
        String key = phoneKey(r);
        String code = r.param("code", "smsCode", "verifyCode", "msgCode", "captcha");
        String issued = smsCodes.get(key);
        if (issued == null || !issued.equals(code)) return fail(400, "验证码错误");
        smsCodes.remove(key);
        String phone = key.substring(key.indexOf('-') + 1);
        User user = null;
        for (User u : users.values()) if (phone.equals(u.mobile)) user = u;
        if (user == null) {
            User anonymous = sessionUser(r);
            user = anonymous != null && anonymous.mobile.isEmpty() ? anonymous : new User(newId("u"), "");
            user.mobile = phone;
            user.name = "用户" + phone.substring(Math.max(0, phone.length() - 4));
            users.put(user.id, user);
        }
        return ok(newSession(user));
    }

    private static Reply logout(Request r) {
        if (sessions.remove(r.token()) == null) return fail(401, "not logged in");
        return ok(new JsonObject());
    }

    private static Reply destroy(Request r) {
        User user = sessionUser(r);
        if (user == null) return fail(401, "not logged in");
        users.remove(user.id);
        sessions.values().removeIf(user.id::equals);
        devices.values().removeIf(user.id::equals);
        return ok(new JsonObject());
    }

    private static Reply marketActive(Request r) {
        String device = r.param("deviceId", "eid", "oaid", "androidId", "channel");
        boolean first = activated.add(device);
        JsonObject o = new JsonObject();
        o.addProperty("active", true);
        o.addProperty("firstActive", first);
        return ok(o);
    }

    /** Checks a coupon; on success the user gets its days of VIP. Codes: 200, 404 unknown, 501 disabled, 410 expired, 411 twice, 409 used up. */
    private static Reply redeem(Request r, boolean payServer) throws IOException {
        User user = sessionUser(r);
        if (user == null) user = users.get(r.param("userId", "uid"));
        String code = r.param("code", "couponCode", "coupon", "redeemCode").trim().toUpperCase();
        int status;
        Coupon coupon = coupons.get(code);
        JsonElement data = JsonNull.INSTANCE;
        if (user == null) {
            status = 401;
        } else if (coupon == null) {
            status = 404;
        } else if (coupon.maxUses <= 0) {
            status = 501;
        } else if (coupon.expireTime <= now()) {
            status = 410;
        } else if (coupon.usedBy.contains(user.id)) {
            status = 411;
        } else if (coupon.usedBy.size() >= coupon.maxUses) {
            status = 409;
        } else {
            status = 200;
            synchronized (coupon) {
                coupon.usedBy.add(user.id);
            }
            user.redeemed.add(coupon.code);
            long start = Math.max(now(), user.vipUntil);
            if (user.vipUntil < now()) user.vipFrom = now();
            user.vipUntil = start + coupon.days * 86400L;
            JsonObject c = new JsonObject();
            c.addProperty("purchaseTime", now());
            c.addProperty("expireTime", user.vipUntil);
            data = payServer ? c : data("config.json").get("globalConf");
        }
        String msg = status == 200 ? "ok" : "coupon " + status;
        return payServer ? envelope("status", "message", status, msg, data) : envelope("code", "msg", status, msg, data);
    }

    // ---------------------------------------------------------------- home: templates, ads, projects

    private static Reply templates(Request r) throws IOException {
        JsonObject all = data("templates.json");
        String classifyId = r.param("classifyId", "classify");
        JsonArray list = new JsonArray();
        for (JsonElement t : all.getAsJsonArray("templates")) {
            if (classifyId.isEmpty() || inClassify(t.getAsJsonObject(), classifyId)) list.add(t);
        }
        JsonObject o = new JsonObject();
        o.add("templates", list);
        o.add("classifyList", all.get("classifyList"));
        return ok(o);
    }

    private static boolean inClassify(JsonObject template, String classifyId) {
        for (JsonElement c : template.getAsJsonArray("classify")) {
            if (classifyId.equals(c.getAsJsonObject().get("id").getAsString())) return true;
        }
        return false;
    }

    private static JsonObject findTemplate(String id) throws IOException {
        for (JsonElement t : data("templates.json").getAsJsonArray("templates")) {
            if (id.equals(t.getAsJsonObject().get("id").getAsString())) return t.getAsJsonObject();
        }
        return null;
    }

    private static Reply templateById(String id) throws IOException {
        JsonObject t = findTemplate(id);
        return t == null ? fail(404, "template not found") : ok(t);
    }

    private static Reply materials(String id) throws IOException {
        if (findTemplate(id) == null) return fail(404, "template not found");
        JsonObject spec = data("templates.json").getAsJsonObject("materials").getAsJsonObject(id);
        JsonObject o = new JsonObject();
        for (String kind : new String[]{"caption", "effect", "subtitle"}) {
            JsonArray items = new JsonArray();
            if (spec != null && spec.has(kind)) {
                for (JsonElement file : spec.getAsJsonArray(kind)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("uri", baseUrl + "/cdn/" + file.getAsString());
                    item.addProperty("etag", md5(new File(dataDir, "cdn/" + file.getAsString())));
                    items.add(item);
                }
            }
            o.add(kind, items);
        }
        return ok(o);
    }

    private static Reply ads(Request r) throws IOException {
        JsonObject all = data("ads.json");
        String guids = r.param("guids", "guid", "areaIds");
        if (guids.isEmpty()) return ok(all);
        Set<String> wanted = new HashSet<>();
        for (String g : guids.replace("[", "").replace("]", "").replace("\"", "").split(",")) wanted.add(g.trim());
        JsonArray areas = new JsonArray();
        for (JsonElement a : all.getAsJsonArray("areaList")) {
            if (wanted.contains(a.getAsJsonObject().get("guid").getAsString())) areas.add(a);
        }
        all.add("areaList", areas);
        return ok(all);
    }

    private static Reply createProject(Request r) throws IOException {
        if (!"POST".equals(r.method)) return fail(405, "POST only");
        String templateId = r.param("templateId");
        if (findTemplate(templateId) == null) return fail(404, "template not found");
        JsonObject project = new JsonObject();
        String id = newId("p");
        project.addProperty("projectId", id);
        project.addProperty("templateId", templateId);
        project.addProperty("saladName", r.param("saladName", "name"));
        project.addProperty("saladCity", r.param("saladCity", "city"));
        project.addProperty("status", "created");
        project.addProperty("createTime", now());
        User user = sessionUser(r);
        project.addProperty("userId", user == null ? "" : user.id);
        projects.put(id, project);
        JsonObject o = new JsonObject();
        o.addProperty("projectId", id);
        return ok(o);
    }

    private static Reply project(Request r, String id, String action) {
        JsonObject project = projects.get(id);
        if (project == null) return fail(404, "project not found");
        if (action == null) return ok(project);
        switch (action) {
            case "upload_plan": {
                if (!r.params.has("moviePlan")) return fail(400, "moviePlan missing");
                project.add("moviePlan", r.params.get("moviePlan"));
                project.addProperty("edited", "true".equals(r.param("edited")));
                project.addProperty("status", "planUploaded");
                return ok(new JsonPrimitive(id));
            }
            case "start_make": {
                project.addProperty("frameType", r.param("frameType"));
                project.add("photos", r.params.has("photos") ? r.params.get("photos") : new JsonArray());
                JsonObject plan = moviePlan(project);
                if (plan == null) return fail(400, "no photos or no template for a plan");
                project.add("moviePlan", plan);
                project.addProperty("status", "made");
                JsonObject o = new JsonObject();
                o.addProperty("status", "made");
                return ok(o);
            }
            case "status": {
                JsonObject o = new JsonObject();
                o.addProperty("status", project.get("status").getAsString());
                o.addProperty("failedMsg", "");
                o.addProperty("photoLowScoreFlag", false);
                o.add("moviePlan", project.has("moviePlan") ? project.get("moviePlan") : JsonNull.INSTANCE);
                o.add("transformations", new JsonArray());
                return ok(o);
            }
            default: { // update_status
                JsonObject upload = new JsonObject();
                for (String k : new String[]{"status", "width", "height", "transferType"}) {
                    if (r.params.has(k)) upload.add(k, r.params.get(k));
                }
                project.add("uploadStatus", upload);
                return ok(new JsonObject());
            }
        }
    }

    /**
     * The movie plan made from the project's template and the uploaded photos: the template's
     * length split into one paragraph per photo (each photo fills its whole frame), the
     * template's music, and the output size of the frame type at 480P.
     */
    private static JsonObject moviePlan(JsonObject project) {
        JsonObject template;
        try {
            template = findTemplate(project.get("templateId").getAsString());
        } catch (IOException e) {
            return null;
        }
        JsonArray photos = project.getAsJsonArray("photos");
        if (template == null || photos.size() == 0) return null;
        boolean horizontal = "horizontal".equals(project.get("frameType").getAsString());
        int width = horizontal ? 854 : 480;
        int height = horizontal ? 480 : 854;
        double duration = template.get("duration").getAsDouble();
        double slice = duration / photos.size();
        String group = template.getAsJsonArray("sceneGroups").get(0).getAsJsonObject().get("id").getAsString();
        JsonArray paragraphs = new JsonArray();
        for (int i = 0; i < photos.size(); i++) {
            JsonObject photo = photos.get(i).getAsJsonObject();
            JsonObject frame = new JsonObject();
            frame.addProperty("x", 0.0);
            frame.addProperty("y", 0.0);
            frame.addProperty("width", 1.0);
            frame.addProperty("height", 1.0);
            JsonObject effect = new JsonObject();
            effect.add("startFrame", frame);
            effect.add("endFrame", frame.deepCopy());
            JsonObject hole = new JsonObject();
            hole.addProperty("x", 0.0);
            hole.addProperty("y", 0.0);
            hole.addProperty("width", (double) width);
            hole.addProperty("height", (double) height);
            JsonObject mask = new JsonObject();
            mask.addProperty("width", width);
            mask.addProperty("height", height);
            mask.add("hole", hole);
            boolean video = "video".equals(photo.get("mediaType").getAsString());
            JsonObject cut = new JsonObject();
            double cutFrom = photo.get("cutFrom").getAsDouble();
            cut.addProperty("from", video ? cutFrom : 0.0);
            double cutLength = photo.has("duration") && photo.get("duration").getAsDouble() > 0 ? photo.get("duration").getAsDouble() : slice;
            cut.addProperty("to", video ? cutFrom + cutLength : slice);
            // the editor reads a cut as its place times its rate: a video's cut fills its place at cut / place
            cut.addProperty("rate", video ? cutLength / slice : 1.0);
            JsonObject resource = new JsonObject();
            resource.addProperty("uri", photo.get("id").getAsString());
            resource.addProperty("jsonClass", video ? "UserVideoResource" : "UserImageResource");
            resource.addProperty("resourceId", "r" + i);
            resource.addProperty("from", i * slice);
            resource.addProperty("to", (i + 1) * slice);
            resource.addProperty("period", slice);
            resource.addProperty("fps", 30.0);
            resource.addProperty("sceneGroupId", group);
            resource.add("cutPolicy", cut);
            resource.add("effectPolicy", effect);
            resource.add("mask", mask);
            JsonArray resources = new JsonArray();
            resources.add(resource);
            JsonObject paragraph = new JsonObject();
            paragraph.addProperty("from", i * slice);
            paragraph.addProperty("to", (i + 1) * slice);
            paragraph.add("resources", resources);
            paragraphs.add(paragraph);
        }
        String musicUri = template.get("music").getAsString();
        JsonObject music = new JsonObject();
        music.addProperty("id", template.get("id").getAsString() + "_music");
        music.addProperty("uri", musicUri);
        music.addProperty("etag", md5(new File(dataDir, "cdn/" + musicUri.substring(musicUri.indexOf("/cdn/") + 5))));
        music.addProperty("period", duration);
        JsonObject resolution = new JsonObject();
        resolution.addProperty("width", width);
        resolution.addProperty("height", height);
        JsonObject options = new JsonObject();
        options.addProperty("fps", 30.0);
        options.addProperty("period", duration);
        options.add("resolution", resolution);
        JsonObject plan = new JsonObject();
        plan.addProperty("frameType", project.get("frameType").getAsString());
        plan.addProperty("movieMakerId", project.get("projectId").getAsString());
        plan.add("music", music);
        plan.add("options", options);
        plan.add("paragraphs", paragraphs);
        return plan;
    }

    // ---------------------------------------------------------------- music

    private static int intParam(Request r, int fallback, String... names) {
        try {
            return Integer.parseInt(r.param(names));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Reply musics(Request r) throws IOException {
        String style = r.param("style", "styleId");
        int page = Math.max(1, intParam(r, 1, "page", "pageIndex"));
        int size = Math.max(1, intParam(r, 20, "size", "pageSize"));
        List<JsonObject> matching = new ArrayList<>();
        for (JsonElement e : data("music.json").getAsJsonArray("musics")) {
            JsonObject m = e.getAsJsonObject();
            if (style.isEmpty() || style.equals(m.get("style").getAsString())) matching.add(m);
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(matching.size(), page * size); i++) {
            JsonObject m = matching.get(i).deepCopy();
            m.remove("style");
            list.add(m);
        }
        JsonObject o = new JsonObject();
        o.addProperty("total", matching.size());
        o.add("musics", list);
        return ok(o);
    }

    /** The catalogue's song with this id, or null. */
    private static JsonObject platformSongFor(String id) throws IOException {
        for (JsonElement e : data("music.json").getAsJsonArray("platformSongs")) {
            JsonObject s = e.getAsJsonObject();
            if (id.equals(s.get("id").getAsString())) return s;
        }
        return null;
    }

    /** A song link in a share text: the platform's host and the song's id (song?id=ID or /song/ID). */
    private static final Pattern SONG_LINK = Pattern.compile("https?://([^/\\s?]+)(?:/\\S*?)?(?:[?&]id=|/song/)([A-Za-z0-9_]+)");

    /** The catalogue's song that a link in the share text names on its own platform, or null. */
    private static JsonObject sharedSong(String text) throws IOException {
        Matcher m = SONG_LINK.matcher(text);
        while (m.find()) {
            JsonObject song = platformSongFor(m.group(2));
            if (song != null && m.group(1).equals(song.get("match").getAsString())) return song;
        }
        return null;
    }

    private static Reply shareParse(Request r) throws IOException {
        String share = r.param("share");
        JsonObject song = sharedSong(share);
        if (song == null) return fail(404, "无法识别的分享链接");
        JsonObject info = new JsonObject();
        info.addProperty("id", song.get("id").getAsString());
        info.addProperty("channel", song.get("channel").getAsString());
        info.addProperty("name", song.get("name").getAsString());
        info.addProperty("errorMsg", "");
        JsonArray path = new JsonArray();
        path.add("data");
        path.add("songUrl");
        info.add("path", path);
        JsonObject req = new JsonObject();
        req.addProperty("url", baseUrl + "/platform/song?id=" + song.get("id").getAsString());
        req.addProperty("method", "GET");
        req.add("headers", new JsonObject());
        req.add("cookies", new JsonObject());
        req.add("data", new JsonObject());
        info.add("reqInfo", req);
        return ok(info);
    }

    /** Stands in for a music platform's song page: the song's play token under data.songUrl. */
    private static Reply platformSong(Request r) throws IOException {
        JsonObject song = platformSongFor(r.param("id"));
        if (song == null) return json(404, "{}");
        JsonObject inner = new JsonObject();
        inner.addProperty("songUrl", song.get("songToken").getAsString());
        JsonObject o = new JsonObject();
        o.add("data", inner);
        return json(200, GSON.toJson(o));
    }

    /** Stands in for a music platform's short share link: a redirect to the song's page on the platform. */
    private static Reply platformShortLink(Request r) throws IOException {
        JsonObject song = platformSongFor(r.param("id"));
        if (song == null) return json(404, "{}");
        Reply reply = new Reply(302, "text/plain", new byte[0]);
        reply.headers.put("Location", "https://" + song.get("match").getAsString() + "/song/" + song.get("id").getAsString());
        return reply;
    }

    private static Reply musicParse(Request r) throws IOException {
        JsonObject song = platformSongFor(r.param("id"));
        if (song == null || !song.get("songToken").getAsString().equals(r.param("data"))) {
            return fail(404, "歌曲解析失败");
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", song.get("id").getAsString());
        o.addProperty("name", song.get("name").getAsString());
        o.addProperty("source", song.get("channel").getAsString());
        o.addProperty("musicType", "mp3");
        o.addProperty("musicUrl", baseUrl + "/cdn/music/track.mp3");
        o.addProperty("expire", now() + 3600);
        o.addProperty("errorMsg", "");
        return ok(o);
    }

    // ---------------------------------------------------------------- scenery shots

    private static Reply sceneryShots(Request r) throws IOException {
        String group = r.param("sceneGroupId");
        String frameType = r.param("frameType");
        int page = Math.max(0, intParam(r, 0, "pageIndex", "page"));
        int size = Math.max(1, intParam(r, 30, "pageSize", "size"));
        List<JsonObject> matching = new ArrayList<>();
        for (JsonElement e : data("scenes.json").getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject();
            if (!group.isEmpty() && !group.equals(v.get("sceneGroupId").getAsString())) continue;
            if (!frameType.isEmpty() && !frameType.equals(v.get("frameType").getAsString())) continue;
            matching.add(v);
        }
        JsonArray list = new JsonArray();
        for (int i = page * size; i < Math.min(matching.size(), (page + 1) * size); i++) {
            JsonObject v = matching.get(i).deepCopy();
            v.remove("frameType");
            v.addProperty("etag", md5(new File(dataDir, "cdn/" + v.get("uri").getAsString().replace(baseUrl + "/cdn/", ""))));
            list.add(v);
        }
        JsonObject o = new JsonObject();
        o.addProperty("total", matching.size());
        o.add("movieVideos", list);
        return ok(o);
    }

    // ---------------------------------------------------------------- pay orders (unpaid unless a test marks them paid)

    private static JsonObject findProduct(String productId) throws IOException {
        for (JsonElement e : data("products.json").getAsJsonArray("list")) {
            if (productId.equals(e.getAsJsonObject().get("productId").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    private static User payUser(Request r) {
        User user = sessionUser(r);
        return user != null ? user : users.get(r.param("userId", "uid"));
    }

    private static Reply createOrder(Request r) throws IOException {
        User user = payUser(r);
        if (user == null) return envelope("status", "message", 401, "not logged in", JsonNull.INSTANCE);
        JsonObject product = findProduct(r.param("productId"));
        if (product == null) return envelope("status", "message", 404, "no such product", JsonNull.INSTANCE);
        String orderId = newId("o");
        JsonObject order = new JsonObject();
        order.addProperty("orderId", orderId);
        order.addProperty("out_trade_no", orderId);
        order.addProperty("userId", user.id);
        order.addProperty("productId", product.get("productId").getAsString());
        order.addProperty("price", product.get("price").getAsString());
        order.addProperty("way", r.param("way", "payWay", "payType"));
        order.addProperty("purchaseTag", r.param("purchaseTag"));
        order.addProperty("status", "created");
        // what the pay apps take: Alipay's order string, WeChat Pay's request (the app id and keys are the stand-in's own)
        order.addProperty("orderInfo", "out_trade_no=" + orderId + "&total_amount=" + product.get("price").getAsString()
                + "&subject=" + product.get("productId").getAsString());
        order.addProperty("appId", "wx_stand_in");
        order.addProperty("partnerId", "stand_in_partner");
        order.addProperty("prepayId", "prepay_" + orderId);
        order.addProperty("nonceStr", UUID.randomUUID().toString().replace("-", ""));
        order.addProperty("timeStamp", String.valueOf(now()));
        order.addProperty("package", "Sign=WXPay");
        // The sign is the MD5 of the order id and nonce alone; WeChat Pay expects an MD5 or
        // HMAC-SHA256 over the sorted request fields joined with the merchant key.
        order.addProperty("sign", md5Text(orderId + order.get("nonceStr").getAsString()));
        orders.put(orderId, order);
        return payOk(order);
    }

    private static Reply orderStatus(Request r) {
        JsonObject order = orders.get(r.param("orderId", "out_trade_no"));
        if (order == null) return envelope("status", "message", 404, "no such order", JsonNull.INSTANCE);
        JsonObject o = order.deepCopy();
        o.addProperty("paid", paid.contains(order.get("orderId").getAsString()));
        return payOk(o);
    }

    /** A purchase is valid only when a test (or a pay stand-in) marked its order id or purchase token paid; then the user becomes VIP for the product's months. */
    private static Reply verifyPayment(Request r) throws IOException {
        User user = payUser(r);
        String orderId = r.param("orderId", "out_trade_no");
        String receipt = r.param("purchaseToken", "signture", "receipt"); // a store purchase's token, else its receipt
        boolean isPaid = (!orderId.isEmpty() && paid.contains(orderId)) || (!receipt.isEmpty() && paid.contains(receipt));
        JsonObject product = findProduct(r.param("productId"));
        if (user == null || product == null || !isPaid) {
            return envelope("status", "message", 402, "payment not confirmed", JsonNull.INSTANCE);
        }
        grantVip(user, product, orderId);
        return payOk(vipJson(user));
    }

    /** The product's months of VIP for a paid purchase; an order grants them once. */
    private static synchronized void grantVip(User user, JsonObject product, String orderId) {
        JsonObject order = orders.get(orderId);
        if (order != null && "paid".equals(order.get("status").getAsString())) return;
        if (user.vipUntil < now()) user.vipFrom = now();
        user.vipUntil = Math.max(now(), user.vipUntil) + product.get("month").getAsInt() * 30L * 86400L;
        if (order != null) order.addProperty("status", "paid");
    }

    private static Reply syncOrder(Request r) {
        JsonObject order = orders.get(r.param("out_trade_no", "orderId"));
        if (order == null) return envelope("status", "message", 404, "no such order", JsonNull.INSTANCE);
        order.addProperty("syncStatus", r.param("status"));
        order.addProperty("receipt", r.param("receipt"));
        return payOk(new JsonObject());
    }

    // ---------------------------------------------------------------- CDN

    private static Reply cdn(String name) throws IOException {
        File root = new File(dataDir, "cdn").getCanonicalFile();
        File file = new File(root, name).getCanonicalFile();
        if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile()) {
            return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        String type = "application/octet-stream";
        if (name.endsWith(".png")) type = "image/png";
        else if (name.endsWith(".jpg")) type = "image/jpeg";
        else if (name.endsWith(".mp4")) type = "video/mp4";
        else if (name.endsWith(".mp3")) type = "audio/mpeg";
        else if (name.endsWith(".m4a")) type = "audio/mp4";
        else if (name.endsWith(".html")) type = "text/html; charset=utf-8";
        Reply reply = new Reply(200, type, Files.readAllBytes(file.toPath()));
        reply.headers.put("ETag", "\"" + md5(file) + "\"");
        return reply;
    }

    private static String md5Text(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static String md5(File file) {
        if (!file.isFile()) return "";
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
