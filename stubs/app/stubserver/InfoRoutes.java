// Stand-in for the info (news) service the app's SDK signs in to (com.jaltalor.sdk; host api.sdk-service.example)
// and for its push server (an HTTP log-in, then a plain socket that the SOCKS port routes here, see WatchSocket).
//
// State: APPS, the apps registered with the service; s.map("infoUsers") appId|imei -> {id, token, pushUid, appUid,
// imei, pmodel, location, time}, one user per app and device; s.map("infoPushOnline") pushUid -> {time}, the open
// push connections; s.list("news") {title, text}, the news the page lists. Control: POST /stub/news {"title","text"}.
package stubserver;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

final class InfoRoutes {
    /** registered apps: appId, secret, package, signature (the phone's unsigned build has ""), push key */
    static final String[][] APPS = {{"demo-app-id", "demo-app-secret", "com.alvero.tm", "", "demo-push-key"}};
    static final String INFO_HOST = "http://api.sdk-service.example/";
    static final String PUSH_URL = "http://push.sdk-service.example";
    /** where the push server's long connection listens; the app reaches it through the SOCKS setting */
    static final String PUSH_IP = "203.0.113.13";
    static final int PUSH_PORT = 8093;

    private InfoRoutes() {
    }

    static void register(final StubServer s) {
        // form {appUid, location, version, imei, appType, pmodel, appId}, query token=md5(secret+package+sign+values
        // sorted by key+ts)+ts -> {status "true", message, result{url, id, token, pushUrl}}; else status "false"
        s.route("service/auth/login/1.1/*", new Route() {
            @Override
            public Object handle(Req r) {
                String appId = r.path.substring("service/auth/login/1.1/".length());
                String[] app = app(appId, 0);
                if (app == null) {
                    return StubServer.json("status", "false", "message", "应用不存在：" + appId);
                }
                Map<String, String> form = new TreeMap<>();
                for (String k : r.body.keySet()) {
                    form.put(k, r.str(k));
                }
                if (!appId.equals(form.get("appId")) || !tokenOk(r.query.get("token"), app, form)) {
                    return StubServer.json("status", "false", "message", "token校验失败");
                }
                String key = appId + "|" + r.str("imei");
                JsonObject u = s.map("infoUsers").get(key);
                if (u == null) {
                    u = StubServer.json("id", "jt" + s.newId(), "pushUid", "");
                    s.map("infoUsers").put(key, u);
                }
                for (String k : new String[]{"appUid", "imei", "pmodel", "location"}) {
                    u.addProperty(k, r.str(k));
                }
                u.addProperty("token", s.randomHex(16));
                u.addProperty("time", StubServer.now());
                String id = StubServer.str(u, "id");
                return StubServer.json("status", "true", "message", "成功", "result", StubServer.json(
                        "url", INFO_HOST + "news/" + appId + "?uid=" + id, "id", id, "token", u.get("token"),
                        "pushUrl", PUSH_URL));
            }
        });
        // GET news/<appId>?uid=: the news page the app shows
        s.route("news/*", new Route() {
            @Override
            public Object handle(Req r) {
                StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>资讯</title></head><body>");
                for (JsonObject n : s.list("news")) {
                    html.append("<h3>").append(StubServer.str(n, "title")).append("</h3><p>")
                            .append(StubServer.str(n, "text")).append("</p>");
                }
                if (s.list("news").isEmpty()) {
                    html.append("<p>暂无资讯</p>");
                }
                return new Reply(200, "text/html;charset=utf-8",
                        html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        s.route("stub/news", new Route() {
            @Override
            public Object handle(Req r) {
                s.list("news").add(StubServer.json("title", r.str("title"), "text", r.str("text")));
                return StubServer.ok();
            }
        });
        // form {Key, SUid, OS, DeviceTokenLength, DeviceToken} -> {Uid, IP, Port}: where the push connection goes;
        // {"Result":"fail","Message"} (no IP) for an unknown key or user
        s.route("mpa/app_login", new Route() {
            @Override
            public Object handle(Req r) {
                String[] app = app(r.str("Key"), 4);
                JsonObject u = null;
                for (Map.Entry<String, JsonObject> e : s.map("infoUsers").entrySet()) {
                    if (app != null && e.getKey().startsWith(app[0] + "|") && StubServer.str(e.getValue(), "id").equals(r.str("SUid"))) {
                        u = e.getValue();
                    }
                }
                if (u == null || !String.valueOf(r.str("DeviceToken").length()).equals(r.str("DeviceTokenLength"))) {
                    return StubServer.json("Result", "fail", "Message", app == null ? "Key错误" : "用户不存在");
                }
                if (StubServer.str(u, "pushUid").isEmpty()) {
                    u.addProperty("pushUid", "P" + s.newId());
                }
                return StubServer.json("Uid", u.get("pushUid"), "IP", PUSH_IP, "Port", PUSH_PORT);
            }
        });
    }

    static boolean isPushAddress(String target) {
        return target.equals(PUSH_IP + ":" + PUSH_PORT);
    }

    /**
     * The push connection (its SOCKS CONNECT done): the app sends its push uid as one line; a known uid gets the line
     * {"cmd":"login","status":"0","uid"} and stays online until it closes, an unknown one gets status "1" and is closed.
     */
    static void pushSession(StubServer s, InputStream in, OutputStream out) throws IOException {
        String uid = readLine(in);
        if (uid == null) {
            return;
        }
        boolean known = false;
        synchronized (s) {
            for (JsonObject u : s.map("infoUsers").values()) {
                known |= !uid.isEmpty() && StubServer.str(u, "pushUid").equals(uid);
            }
            if (known) {
                s.map("infoPushOnline").put(uid, StubServer.json("time", StubServer.now()));
            }
        }
        out.write((StubServer.json("cmd", "login", "status", known ? "0" : "1", "uid", uid) + "\n")
                .getBytes(StandardCharsets.UTF_8));
        out.flush();
        if (!known) {
            return;
        }
        try {
            while (readLine(in) != null) {
                // the app sends nothing more; the line ends when it closes
            }
        } finally {
            synchronized (s) {
                s.map("infoPushOnline").remove(uid);
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            line.write(c);
        }
        return c < 0 && line.size() == 0 ? null : new String(line.toByteArray(), StandardCharsets.UTF_8).trim();
    }

    /** the registered app whose column col (0 app id, 4 push key) is value */
    private static String[] app(String value, int col) {
        for (String[] a : APPS) {
            if (a[col].equals(value)) {
                return a;
            }
        }
        return null;
    }

    private static boolean tokenOk(String token, String[] app, Map<String, String> sorted) {
        if (token == null || token.length() <= 32) {
            return false;
        }
        StringBuilder sb = new StringBuilder(app[1]).append(app[2]).append(app[3]);
        for (String v : sorted.values()) {
            sb.append(v);
        }
        sb.append(token.substring(32));
        return md5(sb.toString()).equals(token.substring(0, 32));
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
