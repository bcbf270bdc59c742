// Stand-in backend (see StubServer): the /stub/ control API, through which a run plays the watch and the outside
// world. Each call answers JSON.
//   POST /stub/watch   {"imei", "lat", "lon", "locType", "power", "online", "name", "mobile"} a watch reports its
//                      state (made when new); GET /stub/watch?imei= shows it
//   POST /stub/voice?imei=&second=   body: AMR bytes (none: a silent clip) -> audioDown to the users whose
//                                    current watch it is
//   POST /stub/photo?imei=           body: JPEG bytes (none: a plain image) -> photoDown to the users whose
//                                    current watch it is
//   POST /stub/kot?uid=              "logged in elsewhere" to the user's sockets
//   GET  /stub/smscode?phone=        the SMS code last "sent" to the phone
//   POST /stub/place   {"name", "province", "city", "district", "township", "street", "number", "address", "lat", "lon"}
//   POST /stub/weather {"city", "type", "high", "low"}
//   POST /stub/as?uid=&path=watchApp/...   body: the request -> that route's answer, posted as that user
//   POST /stub/account {"uid", "pwd", "nickname"} an account made outside the app
//   POST /stub/advert  {"imgid" (splashAdv, mainAdv), "linkurl", "image" (a kept file, default blank.png)};
//                      {"imgid", "remove": "1"} takes that advert down
//   POST /stub/menu    {"menuid", "htmlurl", "txt"}
//   GET  /stub/state   accounts and watches
package stubserver;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.util.Iterator;
import java.util.Map;

final class StubRoutes {
    private StubRoutes() {
    }

    static void register(final StubServer s) {
        s.route("stub/watch", new Route() {
            @Override
            public Object handle(Req r) {
                String imei = r.str("imei");
                if (imei.isEmpty()) {
                    return StubServer.fail("1", "imei?");
                }
                Watch w = s.addWatch(imei);
                if (!r.str("name").isEmpty()) {
                    w.name = r.str("name");
                }
                if (!r.str("mobile").isEmpty()) {
                    w.mobile = r.str("mobile");
                }
                if (!r.str("power").isEmpty()) {
                    w.power = r.str("power");
                }
                String online = r.str("online");
                if (!online.isEmpty()) {
                    w.online = online.equals("1") || online.equals("true");
                }
                if (!r.str("lat").isEmpty() && !r.str("lon").isEmpty()) {
                    w.report(r.num("lat", 0), r.num("lon", 0), r.str("locType"));
                }
                return state(w);
            }
        });
        s.route("stub/voice", new Route() {
            @Override
            public Object handle(Req r) {
                byte[] amr = r.raw.length > 0 ? r.raw : silentAmr(2);
                String second = r.query.containsKey("second") ? r.query.get("second") : "2";
                return StubServer.json("sent", s.audioDown(q(r, "imei"), second, amr));
            }
        });
        s.route("stub/photo", new Route() {
            @Override
            public Object handle(Req r) {
                byte[] jpeg = r.raw.length > 0 ? r.raw : StubServer.image(320, 240, new Color(0x55, 0x88, 0xcc), "jpg");
                return StubServer.json("sent", s.photoDown(q(r, "imei"), jpeg));
            }
        });
        s.route("stub/kot", new Route() {
            @Override
            public Object handle(Req r) {
                return StubServer.json("sent", s.kot(r.str("uid")));
            }
        });
        s.route("stub/smscode", new Route() {
            @Override
            public Object handle(Req r) {
                String code = s.smsCodes.get(r.str("phone"));
                return StubServer.json("phone", r.str("phone"), "code", code == null ? "" : code);
            }
        });
        s.route("stub/place", new Route() {
            @Override
            public Object handle(Req r) {
                if (r.str("name").isEmpty() || r.str("lat").isEmpty() || r.str("lon").isEmpty()) {
                    return StubServer.fail("1", "name, lat, lon?");
                }
                JsonObject p = new JsonObject();
                for (String k : new String[]{"name", "province", "city", "district", "township", "street", "number",
                        "address", "lat", "lon"}) {
                    p.addProperty(k, r.str(k));
                }
                s.list("places").add(p);
                return StubServer.ok("place", p);
            }
        });
        s.route("stub/weather", new Route() {
            @Override
            public Object handle(Req r) {
                if (r.str("city").isEmpty()) {
                    return StubServer.fail("1", "city?");
                }
                JsonObject w = StubServer.json("city", r.str("city"), "type", r.str("type"), "high", r.str("high"),
                        "low", r.str("low"));
                s.map("weather").put(r.str("city"), w);
                return StubServer.ok("weather", w);
            }
        });
        s.route("stub/as", new Route() {
            @Override
            public Object handle(Req r) throws Exception {
                String path = q(r, "path");
                while (path.startsWith("/")) {
                    path = path.substring(1);
                }
                Route target = s.find(path);
                if (target == null || path.startsWith("stub/")) {
                    return StubServer.fail("404", "no route: " + path);
                }
                JsonObject body = r.body.deepCopy();
                body.remove("path");
                body.addProperty("uid", q(r, "uid"));
                return target.handle(new Req(path, r.query, body, body.toString().getBytes("UTF-8")));
            }
        });
        s.route("stub/account", new Route() {
            @Override
            public Object handle(Req r) {
                if (!StartRoutes.isPhone(r.str("uid")) || r.str("pwd").isEmpty()) {
                    return StubServer.fail("1", "uid (11 digits), pwd?");
                }
                Account a = s.addAccount(r.str("uid"), r.str("pwd"));
                a.nickname = r.str("nickname");
                return StubServer.ok("uid", a.uid);
            }
        });
        s.route("stub/advert", new Route() {
            @Override
            public Object handle(Req r) {
                String imgid = r.str("imgid");
                if (imgid.isEmpty()) {
                    return StubServer.fail("1", "imgid?");
                }
                Iterator<JsonObject> it = s.list("adverts").iterator();
                while (it.hasNext()) {
                    if (StubServer.str(it.next(), "imgid").equals(imgid)) {
                        it.remove();
                    }
                }
                if (r.str("remove").equals("1")) {
                    return StubServer.ok();
                }
                String image = r.str("image").isEmpty() ? "blank.png" : r.str("image");
                if (!s.files.containsKey(image)) {
                    return StubServer.fail("1", "no file " + image);
                }
                JsonObject ad = StubServer.json("imgid", imgid, "imgurl", StubServer.fileUrl(image),
                        "linkurl", r.str("linkurl"), "groupid", "", "bz", "", "zt", "1");
                s.list("adverts").add(ad);
                return StubServer.ok("advert", ad);
            }
        });
        s.route("stub/menu", new Route() {
            @Override
            public Object handle(Req r) {
                String id = r.str("menuid");
                JsonObject m = null;
                for (JsonObject x : s.list("menus")) {
                    if (StubServer.str(x, "menuid").equals(id)) {
                        m = x;
                    }
                }
                if (m == null) {
                    m = StubServer.json("menuid", id, "iconurl", "", "txt", "", "htmlurl", "", "ztid", "1");
                    s.list("menus").add(m);
                }
                for (String k : new String[]{"htmlurl", "txt"}) {
                    if (!r.str(k).isEmpty()) {
                        m.addProperty(k, r.str(k));
                    }
                }
                return StubServer.ok("menu", m);
            }
        });
        s.route("stub/state", new Route() {
            @Override
            public Object handle(Req r) {
                JsonObject accounts = new JsonObject();
                for (Map.Entry<String, Account> e : s.accounts.entrySet()) {
                    accounts.add(e.getKey(), StubServer.GSON.toJsonTree(e.getValue()));
                }
                JsonObject watches = new JsonObject();
                for (Map.Entry<String, Watch> e : s.watches.entrySet()) {
                    watches.add(e.getKey(), StubServer.GSON.toJsonTree(e.getValue()));
                }
                return StubServer.json("accounts", accounts, "watches", watches, "smsCodes",
                        StubServer.GSON.toJsonTree(s.smsCodes));
            }
        });
    }

    private static String q(Req r, String key) {
        String v = r.query.get(key);
        return v == null ? "" : v;
    }

    static JsonObject state(Watch w) {
        return StubServer.json("imei", w.imei, "name", w.name, "mobile", w.mobile, "online", w.online ? "1" : "0",
                "power", w.power, "lat", w.lat, "lon", w.lon, "locType", w.locType, "locTime", w.locTime,
                "users", w.users, "admin", w.admin());
    }

    /** an AMR-NB clip of the given seconds of no-data frames */
    static byte[] silentAmr(int seconds) {
        byte[] head = "#!AMR\n".getBytes();
        byte[] b = new byte[head.length + seconds * 50];
        System.arraycopy(head, 0, b, 0, head.length);
        for (int i = head.length; i < b.length; i++) {
            b[i] = 0x7C;
        }
        return b;
    }
}
