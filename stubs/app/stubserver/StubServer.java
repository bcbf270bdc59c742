// Stand-in for the app's backend (the servers that command the watches) and for the outside servers the app and
// its SDK stand-ins reach (Umeng push, AMap's REST API, the weather service). A small in-memory program written
// from the app's requests and the fields it reads; every answer is computed from the state below.
//
// One HTTP port is the app's HTTP proxy (http.proxyHost/Port): requests arrive with absolute URIs
// (POST http://203.0.113.10:8080/watchApp/userLogin_p) and are routed by PATH only. One SOCKS5 port
// (socksProxyHost/Port) accepts CONNECT to any address and then speaks the watch socket protocol (WatchSocket).
//
// How to add routes: write a class in this package, e.g.
//     final class FooRoutes {
//         static void register(final StubServer s) {
//             s.route("watchApp/fooGet", new Route() {
//                 public Object handle(Req r) {
//                     Watch w = s.watches.get(r.str("imei"));
//                     if (w == null) return StubServer.fail("1", "手表不存在");
//                     return StubServer.ok("foo", w.cfg.get("foo"));
//                 }
//             });
//         }
//     }
// and add the line "FooRoutes.register(s);" to Routes.registerAll. A path ending in "/*" matches every path below
// it. Routes run one at a time under the server's lock, so they read and change the state freely. State: accounts,
// watches, smsCodes, files, pushes (push/pushTo), sockets (sendTo/audioDown/photoDown/kot), and named lists and
// maps (list(name), map(name)) for what has no field; per user or per watch: Account.list(name), Watch.list(name),
// Watch.cfg.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

public class StubServer {

    /** the host in the URLs the server hands out (images, pages); any host reaches it through the proxy */
    public static final String HOST = "http://203.0.113.10:8080/";

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Route> prefixRoutes = new HashMap<>();
    private HttpServer http;
    private WatchSocket socket;
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;
    /** print each request and answer to stdout */
    public volatile boolean log;

    // ---- state ----
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, Watch> watches = new LinkedHashMap<>();
    /** phone -> the last SMS code "sent" to it */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** name -> bytes, served at HOST + "img/" + name (images, voices) */
    public final Map<String, byte[]> files = new HashMap<>();
    /** Umeng device token -> pushes (UMessage JSON strings) not yet pulled */
    public final Map<String, List<String>> pushQueues = new HashMap<>();
    private final Map<String, List<JsonObject>> lists = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> maps = new HashMap<>();

    public StubServer() {
        Routes.registerAll(this);
        reset();
    }

    // ---- start / stop ----

    /** listens on 127.0.0.1; 0 picks a free port */
    public StubServer start(int httpPort, int socksPort) throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(lo, httpPort), 50);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) {
                serve(ex);
            }
        });
        http.setExecutor(Executors.newCachedThreadPool(daemons("stub-http")));
        http.start();
        socket = new WatchSocket(this);
        socket.start(lo, socksPort);
        return this;
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int socksPort() {
        return socket.port();
    }

    /** points this JVM's proxy properties at the server */
    public void setProxyProperties() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(httpPort()));
        System.setProperty("socksProxyHost", "127.0.0.1");
        System.setProperty("socksProxyPort", String.valueOf(socksPort()));
    }

    /** forgets all state (and drops the socket sessions), then keeps what the operator set up: menus, pages */
    public synchronized void reset() {
        accounts.clear();
        watches.clear();
        smsCodes.clear();
        files.clear();
        pushQueues.clear();
        lists.clear();
        maps.clear();
        if (socket != null) {
            socket.closeAll();
        }
        files.put("blank.png", png(64, 64, new Color(0xFF, 0xA5, 0x45)));
        String[][] menus = {
                {"checkAdmin", "实名认证"}, {"checkNameProcess", "实名认证流程"}, {"meAboutUs", "关于我们"},
                {"meHelp", "常见问题"}, {"cubTitle", "联通服务"}};
        for (String[] m : menus) {
            list("menus").add(json("menuid", m[0], "iconurl", "", "txt", m[1], "htmlurl", HOST + "page/" + m[0],
                    "ztid", "1"));
            map("pages").put(m[0], json("title", m[1], "text", m[1]));
        }
        map("txt").put("userRulers", json("txt", "用户协议\n1. 本应用用于家长与儿童手表的绑定、定位和通话。\n"
                + "2. 您的手机号、头像和昵称只用于账户和家庭成员之间的显示。\n3. 请妥善保管您的密码。"));
        CuRoutes.seed(this);
    }

    // ---- routes ----

    /** sets the path's route; returns the one it had, or null */
    public synchronized Route route(String path, Route r) {
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (path.endsWith("/*")) {
            return prefixRoutes.put(path.substring(0, path.length() - 1), r);
        }
        return routes.put(path, r);
    }

    Route find(String path) {
        Route r = routes.get(path);
        if (r != null) {
            return r;
        }
        String best = null;
        for (String p : prefixRoutes.keySet()) {
            if (path.startsWith(p) && (best == null || p.length() > best.length())) {
                best = p;
            }
        }
        return best == null ? null : prefixRoutes.get(best);
    }

    /** runs a route in-process as if the app had posted body to path; null when no route */
    public synchronized Object call(String path, JsonObject body) throws Exception {
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        Route r = find(path);
        if (r == null) {
            return null;
        }
        byte[] raw = body.toString().getBytes(StandardCharsets.UTF_8);
        return r.handle(new Req(path, new HashMap<String, String>(), body, raw));
    }

    /** as call(path, body), with the JSON as text both ways */
    public String call(String path, String bodyJson) throws Exception {
        Object o = call(path, JsonParser.parseString(bodyJson).getAsJsonObject());
        return o == null ? null : (o instanceof byte[] ? new String((byte[]) o, StandardCharsets.UTF_8) : o.toString());
    }

    private void serve(HttpExchange ex) {
        String line = ex.getRequestMethod() + " " + ex.getRequestURI();
        try {
            String path = ex.getRequestURI().getPath();
            if (path == null) {
                path = "";
            }
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            byte[] raw = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            JsonObject body = parseBody(raw, ct);
            Req req = new Req(path, query, body, raw);
            Object out;
            Route r;
            synchronized (this) {
                r = find(path);
                out = r == null ? null : r.handle(req);
            }
            if (r == null) {
                System.err.println("stubserver: no route for " + line + " " + body);
                send(ex, 404, "application/json;charset=utf-8",
                        fail("404", "no route: " + path).toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (log) {
                String shown = out instanceof byte[] ? "<" + ((byte[]) out).length + " bytes>"
                        : out instanceof Reply ? "<" + ((Reply) out).code + " " + ((Reply) out).contentType + ">"
                        : String.valueOf(out);
                System.out.println(line + " " + (body.size() > 0 ? shorten(body.toString()) : "") + " -> " + shorten(shown));
            }
            if (out instanceof Reply) {
                Reply rep = (Reply) out;
                send(ex, rep.code, rep.contentType, rep.data);
            } else if (out instanceof byte[]) {
                send(ex, 200, contentType(path), (byte[]) out);
            } else if (out instanceof JsonElement) {
                send(ex, 200, "application/json;charset=utf-8", GSON.toJson((JsonElement) out).getBytes(StandardCharsets.UTF_8));
            } else {
                String s = String.valueOf(out);
                boolean js = s.startsWith("{") || s.startsWith("[");
                send(ex, 200, js ? "application/json;charset=utf-8" : "text/plain;charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable t) {
            System.err.println("stubserver: " + line + " failed");
            t.printStackTrace();
            try {
                send(ex, 500, "text/plain;charset=utf-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static String shorten(String s) {
        return s.length() > 400 ? s.substring(0, 400) + "..." : s;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(data);
            os.close();
        }
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) {
            return "image/png";
        } else if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (n.endsWith(".amr")) {
            return "audio/amr";
        } else if (n.endsWith(".html")) {
            return "text/html;charset=utf-8";
        }
        return "application/octet-stream";
    }

    static JsonObject parseBody(byte[] raw, String contentType) {
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            try {
                return JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                // not JSON after all
            }
        }
        JsonObject o = new JsonObject();
        if (contentType != null && contentType.contains("x-www-form-urlencoded") && !text.startsWith("{")) {
            for (Map.Entry<String, String> e : parseForm(text).entrySet()) {
                o.addProperty(e.getKey(), e.getValue());
            }
        }
        return o;
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) {
                continue;
            }
            int i = kv.indexOf('=');
            try {
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
                String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8");
                m.put(k, v);
            } catch (IOException | IllegalArgumentException e) {
                m.put(kv, "");
            }
        }
        return m;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    // ---- state helpers ----

    /** a named list of records (created empty on first use), e.g. "places", "menus", "adverts" */
    public synchronized List<JsonObject> list(String name) {
        List<JsonObject> l = lists.get(name);
        if (l == null) {
            l = new ArrayList<>();
            lists.put(name, l);
        }
        return l;
    }

    /** a named map of records (created empty on first use), e.g. "weather" (city -> forecast), "pages" */
    public synchronized Map<String, JsonObject> map(String name) {
        Map<String, JsonObject> m = maps.get(name);
        if (m == null) {
            m = new LinkedHashMap<>();
            maps.put(name, m);
        }
        return m;
    }

    public synchronized Account addAccount(String uid, String pwd) {
        Account a = accounts.get(uid);
        if (a == null) {
            a = new Account(uid);
            accounts.put(uid, a);
        }
        a.pwd = pwd;
        return a;
    }

    public synchronized Watch addWatch(String imei) {
        Watch w = watches.get(imei);
        if (w == null) {
            w = new Watch(imei);
            watches.put(imei, w);
        }
        return w;
    }

    /** binds the user to the watch (the first user bound is the admin) and makes it the user's current watch */
    public synchronized void bind(String uid, String imei) {
        Watch w = addWatch(imei);
        if (!w.users.contains(uid)) {
            w.users.add(uid);
        }
        Account a = accounts.get(uid);
        if (a != null) {
            a.imei = imei;
        }
    }

    /** a new SMS code for the phone, kept as the last one "sent" to it */
    public synchronized String sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        return code;
    }

    public synchronized int newId() {
        return nextId++;
    }

    public synchronized String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    /** keeps the bytes and returns the URL they are served at */
    public synchronized String putFile(String name, byte[] data) {
        files.put(name, data);
        return fileUrl(name);
    }

    public static String fileUrl(String name) {
        return HOST + "img/" + name;
    }

    // ---- Umeng-style push queues ----

    public synchronized String newDeviceToken() {
        String t = randomHex(22);
        pushQueues.put(t, new ArrayList<String>());
        return t;
    }

    /** queues a push (UMessage JSON: {"body":{"title","text","ticker"},"extra":{...}}) for the device */
    public synchronized void push(String deviceToken, String bodyJson) {
        List<String> q = pushQueues.get(deviceToken);
        if (q == null) {
            q = new ArrayList<>();
            pushQueues.put(deviceToken, q);
        }
        q.add(bodyJson);
    }

    /** queues a push for the user's device (and keeps it for the user until read: MsgRoutes); false when the user
     *  has posted no device token */
    public synchronized boolean pushTo(String uid, String bodyJson) {
        Account a = accounts.get(uid);
        if (a != null) {
            bodyJson = MsgRoutes.keep(this, a, bodyJson);
        }
        if (a == null || a.deviceToken.isEmpty()) {
            return false;
        }
        push(a.deviceToken, bodyJson);
        return true;
    }

    /** takes the device's queued pushes */
    public synchronized List<String> pull(String deviceToken) {
        List<String> q = pushQueues.get(deviceToken);
        List<String> out = q == null ? new ArrayList<String>() : new ArrayList<>(q);
        if (q != null) {
            q.clear();
        }
        return out;
    }

    // ---- the watch socket: frames to the app ----

    /** sends a frame to every socket session logged in as uid; returns how many got it */
    public int sendTo(String uid, JsonObject json, byte[] bin) {
        return socket == null ? 0 : socket.sendTo(uid, json, bin);
    }

    /** bytes that are no frame (a reader must skip them) to the uid's socket sessions; returns how many got them */
    public int sendRaw(String uid, byte[] b) {
        return socket == null ? 0 : socket.sendRaw(uid, b);
    }

    public boolean online(String uid) {
        return socket != null && socket.sessionCount(uid) > 0;
    }

    /** how many socket sessions are logged in as uid */
    public int sessions(String uid) {
        return socket == null ? 0 : socket.sessionCount(uid);
    }

    /** a voice message from the watch (AMR bytes) to the sessions of the users whose current watch it is; returns how
     *  many got it */
    public int audioDown(String imei, String second, byte[] amr) {
        return fromWatch("audioDown", imei, second, amr);
    }

    /** a photo from the watch (JPEG bytes), as after a remote photo; returns how many sessions got it */
    public int photoDown(String imei, byte[] jpeg) {
        return fromWatch("photoDown", imei, "0", jpeg);
    }

    private int fromWatch(String cmd, String imei, String second, byte[] data) {
        List<String> users;
        String name;
        String icon;
        String id;
        synchronized (this) {
            Watch w = watches.get(imei);
            if (w == null) {
                return 0;
            }
            users = new ArrayList<>();
            for (String uid : w.users) {
                Account a = accounts.get(uid);
                if (a != null && a.imei.equals(imei)) {
                    users.add(uid);
                }
            }
            name = w.name;
            icon = w.icon;
            id = String.valueOf(newId());
            w.list(cmd).add(json("id", id, "second", second, "size", data.length, "time", now()));
        }
        int n = 0;
        for (String uid : users) {
            JsonObject para = json("cmdID", id, "imei", imei, "second", second, "userName", name, "iconurl", icon,
                    "dateStr", now(), "userID", uid);
            n += sendTo(uid, json("id", id, "userID", uid, "cmd", cmd, "para", para), data);
        }
        return n;
    }

    /** "logged in elsewhere" to the user's sessions; they are closed after it */
    public int kot(String uid) {
        return socket == null ? 0 : socket.kot(uid, null);
    }

    // ---- JSON helpers ----

    /** an object from key, value pairs; values: String, Number, Boolean, JsonElement (null gives "") */
    public static JsonObject json(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.add(String.valueOf(kv[i]), element(kv[i + 1]));
        }
        return o;
    }

    public static JsonElement element(Object v) {
        if (v == null) {
            return new JsonPrimitive("");
        } else if (v instanceof JsonElement) {
            return (JsonElement) v;
        } else if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        } else if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        } else if (v instanceof Iterable) {
            JsonArray a = new JsonArray();
            for (Object x : (Iterable<?>) v) {
                a.add(element(x));
            }
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    /** {"status":"0","msg":"成功"} plus the given pairs */
    public static JsonObject ok(Object... kv) {
        JsonObject o = json("status", "0", "msg", "成功");
        JsonObject more = json(kv);
        for (Map.Entry<String, JsonElement> e : more.entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        return o;
    }

    public static JsonObject fail(String status, String msg) {
        return json("status", status, "msg", msg);
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e instanceof JsonNull) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static byte[] png(int w, int h, Color c) {
        return image(w, h, c, "png");
    }

    static byte[] image(int w, int h, Color c, String format) {
        try {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(c);
            g.fillRect(0, 0, w, h);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, format, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static ThreadFactory daemons(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        };
    }

    /** args: [httpPort [socksPort]], 0 or none for free ports */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        int socksPort = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        StubServer s = new StubServer();
        s.log = true;
        s.start(httpPort, socksPort);
        System.out.println("STUBSERVER http=" + s.httpPort() + " socks=" + s.socksPort());
        System.out.flush();
        Thread.currentThread().join();
    }
}
