// Stand-in backend (see StubServer): the watch's settings screens: schedules (fl "0" school, "1" sleep, "2" alarm),
// settings (cfgGet/cfgoneSet), fee/data queries, watch friends, contacts, home/school fences, SOS order. Requests
// name the watch and a user bound to it (schoolDel: the user).
// State: Watch.list("school") {wicd, fl, bgTime, edTime, weekTag, onoff}; Watch.cfg (unset keys answer DEFAULTS'
// first value); Watch.list("friends") {imei}; s.list("friendReqs") {imei, himei, uid}; Watch.list("contacts")
// {fnid, gxname, mobile, icon, userid} added in the app (the bound users are locked contacts, fnid = uid, their own
// number in s.map("fnMobile") imei/uid); s.map("fences") imei/type -> {lat, lon}; Watch.list("sos") {mobile, ind};
// fee/data answers in HomeRoutes' log "hfQuery"; the SIM's state: POST /stub/sim {"imei", "fee", "data"}.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SettingsRoutes {
    /** the settings the screens save and the values each may take; the first is the watch's factory value */
    static final Map<String, List<String>> DEFAULTS = new LinkedHashMap<>();

    static {
        DEFAULTS.put("lightTime", Arrays.asList("5", "10", "15", "20", "30"));
        DEFAULTS.put("JXSW", Arrays.asList("0", "1"));
        DEFAULTS.put("SWBJ", Arrays.asList("500", "600", "700"));
        DEFAULTS.put("LJLD", Arrays.asList("0", "1"));
        DEFAULTS.put("ZDJT", Arrays.asList("0", "1"));
    }

    private SettingsRoutes() {
    }

    static void register(final StubServer s) {
        // ConfigRequest{imei, uid, fl} -> SleepQueryResponse{para[Para{bgTime, edTime, weekTag, modu, onoff, wicd}]}
        s.route("watchApp/schoolGet", new Route() {
            public Object handle(Req r) {
                Watch w = bound(s, r);
                if (w == null) {
                    return noWatch();
                }
                JsonArray para = new JsonArray();
                for (JsonObject c : w.list("school")) {
                    if (StubServer.str(c, "fl").equals(r.str("fl"))) {
                        para.add(c);
                    }
                }
                return StubServer.ok("para", para);
            }
        });
        // SaveConfig2Request{imei, uid, para{bgTime, edTime, fl, onoff, index, weekTag}}: updates the schedule
        // whose wicd is index, else adds one; onoff left out keeps the saved value (a new one is off)
        s.route("watchApp/schoolSet", new Route() {
            public Object handle(Req r) {
                Watch w = bound(s, r);
                if (w == null) {
                    return noWatch();
                }
                JsonObject p = r.obj("para");
                String fl = StubServer.str(p, "fl");
                String bg = StubServer.str(p, "bgTime");
                String ed = fl.equals("2") ? bg : StubServer.str(p, "edTime");
                String week = StubServer.str(p, "weekTag");
                if (!fl.matches("[012]")) {
                    return StubServer.fail("1", "设置类别不正确");
                }
                if (!bg.matches("([01]\\d|2[0-3]):[0-5]\\d") || !ed.matches("([01]\\d|2[0-3]):[0-5]\\d")) {
                    return StubServer.fail("1", "时间格式不正确");
                }
                if (!fl.equals("2") && bg.equals(ed)) {
                    return StubServer.fail("1", "开始时间与结束时间不能相同");
                }
                if (!fl.equals("1") && !(week.matches("[01]{7}") && week.contains("1"))) {
                    return StubServer.fail("1", "请至少选择一天");
                }
                JsonObject c = null;
                for (JsonObject x : w.list("school")) {
                    if (StubServer.str(x, "wicd").equals(StubServer.str(p, "index")) && StubServer.str(x, "fl").equals(fl)) {
                        c = x;
                    }
                }
                if (c == null) {
                    c = StubServer.json("wicd", s.newId(), "fl", fl, "modu", 0, "onoff", 0);
                    w.list("school").add(c);
                }
                c.addProperty("bgTime", bg);
                c.addProperty("edTime", ed);
                c.addProperty("weekTag", week);
                String onoff = StubServer.str(p, "onoff");
                if (onoff.matches("[01]")) {
                    c.addProperty("onoff", Integer.parseInt(onoff));
                }
                return StubServer.ok("wicd", StubServer.str(c, "wicd"));
            }
        });
        // DeleteConfRequest{uid, wcid} -> ComResponse: the schedule wcid of a watch the user is bound to
        s.route("watchApp/schoolDel", new Route() {
            public Object handle(Req r) {
                for (Watch w : s.watches.values()) {
                    Iterator<JsonObject> it = w.list("school").iterator();
                    while (w.users.contains(r.str("uid")) && it.hasNext()) {
                        if (StubServer.str(it.next(), "wicd").equals(r.str("wcid"))) {
                            it.remove();
                            return StubServer.ok();
                        }
                    }
                }
                return StubServer.fail("1", "设置不存在");
            }
        });
        // WatchConfigRequest{imei, uid} -> WatchConfigResponse{para[{cfgkey, cfgvalue}]}
        s.route("watchApp/cfgGet", new Route() {
            public Object handle(Req r) {
                Watch w = bound(s, r);
                if (w == null) {
                    return noWatch();
                }
                JsonArray para = new JsonArray();
                for (String k : DEFAULTS.keySet()) {
                    para.add(StubServer.json("cfgkey", k, "cfgvalue", cfg(w, k)));
                }
                return StubServer.ok("para", para);
            }
        });
        // SaveConfigRequest{imei, uid, key, value} -> {status, msg}
        s.route("watchApp/cfgoneSet", new Route() {
            public Object handle(Req r) {
                Watch w = bound(s, r);
                if (w == null) {
                    return noWatch();
                }
                List<String> values = DEFAULTS.get(r.str("key"));
                if (values == null) {
                    return StubServer.fail("1", "没有这项设置");
                }
                if (!values.contains(r.str("value"))) {
                    return StubServer.fail("1", "设置值无效");
                }
                w.cfg.put(r.str("key"), r.str("value"));
                return StubServer.ok();
            }
        });
        // ConfigRequest{imei, uid, num} -> FlowResponse{isonline, billQueryList[{content, msgdate}]}: the last num
        // answers to fee/data queries, oldest first (a chat)
        s.route("watchApp/hfQuery", new Route() {
            public Object handle(Req r) {
                Watch w = bound(s, r);
                if (w == null) {
                    return noWatch();
                }
                List<JsonObject> log = w.list("log:hfQuery");
                JsonArray page = new JsonArray();
                for (int i = Math.min(log.size(), (int) r.num("num", 5)) - 1; i >= 0; i--) {
                    page.add(log.get(i));
                }
                return StubServer.ok("isonline", w.online ? "1" : "0", "billQueryList", page);
            }
        });
        // billQuery with fl "HF" (fee) or "LL" (data) asks the watch's SIM: the answer is logged and pushed to the
        // user (type hfQuery); the rest is HomeRoutes' log page
        final Route home = s.find("watchApp/billQuery");
        s.route("watchApp/billQuery", new Route() {
            public Object handle(Req r) throws Exception {
                Watch w = bound(s, r);
                String fl = r.str("fl");
                if (w != null && (fl.equals("HF") || fl.equals("LL"))) {
                    if (!w.online) {
                        return StubServer.fail("1", "手表不在线，无法查询");
                    }
                    JsonObject sim = s.map("sim").get(w.imei);
                    String text = fl.equals("HF") ? "话费余额：" + (sim == null ? "0.00" : StubServer.str(sim, "fee")) + "元"
                            : "本月已用流量：" + (sim == null ? "0" : StubServer.str(sim, "data")) + "MB";
                    HomeRoutes.log(w, "hfQuery", text);
                    push(s, r.str("uid"), text, "hfQuery", w.imei, w.imei, r.str("uid"));
                }
                return home == null ? StubServer.ok() : home.handle(r);
            }
        });
        s.route("stub/sim", new Route() {
            public Object handle(Req r) {
                if (!s.watches.containsKey(r.str("imei"))) {
                    return StubServer.fail("1", "imei?");
                }
                JsonObject sim = StubServer.json("fee", r.str("fee").isEmpty() ? "0.00" : r.str("fee"),
                        "data", r.str("data").isEmpty() ? "0" : r.str("data"));
                s.map("sim").put(r.str("imei"), sim);
                return StubServer.ok("sim", sim);
            }
        });
        // ConfigRequest{imei, uid} -> FriendsResponse{para[{watchname, mobile, picid (avatar URL), imeifri}]};
        // "1" when the watch has no friend (the screen's empty state)
        s.route("watchApp/friendquery", new Route() {
            public Object handle(Req r) {
                Watch w = bound(s, r);
                if (w == null) {
                    return noWatch();
                }
                JsonArray para = new JsonArray();
                for (JsonObject f : w.list("friends")) {
                    Watch o = s.watches.get(StubServer.str(f, "imei"));
                    para.add(StubServer.json("watchname", o.name, "mobile", o.mobile, "picid", o.icon, "imeifri", o.imei));
                }
                return para.size() == 0 ? StubServer.fail("1", "还没有好友") : StubServer.ok("para", para);
            }
        });
        // {imei, uid, himei} -> the two watches are no longer friends
        s.route("watchApp/friendsdelete", new Route() {
            public Object handle(Req r) {
                Watch w = bound(s, r);
                if (w == null) {
                    return noWatch();
                }
                Watch o = s.watches.get(r.str("himei"));
                if (o == null || !unfriend(w, o.imei)) {
                    return StubServer.fail("1", "不是好友");
                }
                unfriend(o, w.imei);
                return StubServer.ok();
            }
        });
        // FriendSearchRequest{uid, himei} -> FriendAddResponse{imei, watchname, mobile, icon, xb, para{uid,
        // deviceToken, os, coopid} (the watch's admin)}
        s.route("watchApp/wearGet", new Route() {
            public Object handle(Req r) {
                Watch o = s.watches.get(r.str("himei"));
                if (o == null) {
                    return StubServer.fail("1", "没有找到这块手表");
                }
                if (o.admin().isEmpty()) {
                    return StubServer.fail("1", "这块手表还没有绑定家长");
                }
                Account admin = s.accounts.get(o.admin());
                return StubServer.ok("imei", o.imei, "watchname", o.name, "mobile", o.mobile, "icon", o.icon, "xb", o.sex,
                        "para", StubServer.json("uid", o.admin(), "deviceToken", admin == null ? "" : admin.deviceToken,
                                "os", "android", "coopid", ""));
            }
        });
        // FriendAddRequest{imei, uid, para{himei, ...}}: a request to the other watch's admin (push friendAdd,
        // extra imei = the asking watch, uwid = the asked one; the answer comes back as friendsAgree)
        s.route("watchApp/friendsAdd", new Route() {
            public Object handle(Req r) {
                Watch w = bound(s, r);
                if (w == null) {
                    return noWatch();
                }
                Watch o = s.watches.get(StubServer.str(r.obj("para"), "himei"));
                if (o == null || o.admin().isEmpty()) {
                    return StubServer.fail("1", "没有找到这块手表");
                }
                if (o == w) {
                    return StubServer.fail("1", "不能添加自己的手表");
                }
                for (JsonObject f : w.list("friends")) {
                    if (StubServer.str(f, "imei").equals(o.imei)) {
                        return StubServer.fail("1", "已经是好友了");
                    }
                }
                s.list("friendReqs").add(StubServer.json("imei", w.imei, "himei", o.imei, "uid", r.str("uid")));
                push(s, o.admin(), w.name + "请求与" + o.name + "成为好友", "friendAdd", w.imei, o.imei, r.str("uid"));
                return StubServer.ok("msg", "好友请求已发送，等待对方同意");
            }
        });
        // {imei (the asked watch, the push's uwid), act "1"/"0", himei (the asking watch)}: the asker gets friendsAgree
        s.route("watchApp/friendsAgree", new Route() {
            public Object handle(Req r) {
                Watch w = s.watches.get(r.str("imei"));
                Watch o = s.watches.get(r.str("himei"));
                JsonObject req = null;
                for (JsonObject q : s.list("friendReqs")) {
                    if (StubServer.str(q, "imei").equals(r.str("himei")) && StubServer.str(q, "himei").equals(r.str("imei"))) {
                        req = q;
                    }
                }
                if (req == null || w == null || o == null) {
                    return StubServer.fail("1", "没有这个好友请求");
                }
                s.list("friendReqs").remove(req);
                boolean agree = r.str("act").equals("1");
                if (agree) {
                    unfriend(w, o.imei);
                    unfriend(o, w.imei);
                    w.list("friends").add(StubServer.json("imei", o.imei));
                    o.list("friends").add(StubServer.json("imei", w.imei));
                }
                push(s, StubServer.str(req, "uid"), w.name + (agree ? "同意了" : "拒绝了") + o.name + "的好友请求",
                        "friendsAgree", w.imei, o.imei, StubServer.str(req, "uid"));
                return StubServer.ok();
            }
        });
        // CommRequest{imei, uid} -> GetMailResponse{contactList[{fnid, gxname, mobile, icon, userid, isadmin, islock}]}
        s.route("watchApp/fnInfo", new Route() {
            public Object handle(Req r) {
                Watch w = bound(s, r);
                return w == null ? noWatch() : StubServer.ok("contactList", StubServer.element(contacts(s, w)));
            }
        });
        // SaveMailRequest{imei, uid, fnid} -> {status, msg}; the bound users can't be deleted
        s.route("watchApp/fnDelOne", new Route() {
            public Object handle(Req r) {
                Watch w = bound(s, r);
                if (w == null) {
                    return noWatch();
                }
                if (w.users.contains(r.str("fnid"))) {
                    return StubServer.fail("1", "绑定手表的家人不能删除");
                }
                JsonObject c = added(w, r.str("fnid"));
                if (c == null) {
                    return StubServer.fail("1", "联系人不存在");
                }
                w.list("contacts").remove(c);
                return StubServer.ok();
            }
        });
        // SaveMailRequest{imei, uid, fnid ("0": new), gxname, mobile, picid} -> ComResponse; one edits only the
        // own entry and the contacts one added
        s.route("watchApp/fnSetOne", new Route() {
            public Object handle(Req r) {
                Watch w = bound(s, r);
                if (w == null) {
                    return noWatch();
                }
                String uid = r.str("uid");
                String fnid = r.str("fnid");
                String mobile = r.str("mobile");
                if (r.str("gxname").trim().isEmpty()) {
                    return StubServer.fail("1", "请填写与宝贝的关系");
                }
                if (!mobile.matches("1[3-9]\\d{9}")) {
                    return StubServer.fail("1", "手机号码格式不正确");
                }
                for (JsonObject c : contacts(s, w)) {
                    if (StubServer.str(c, "mobile").equals(mobile) && !StubServer.str(c, "fnid").equals(fnid)) {
                        return StubServer.fail("1", "这个号码已在通讯录中");
                    }
                }
                JsonObject c = fnid.equals("0") ? null : added(w, fnid);
                if (fnid.equals(uid) && w.users.contains(uid)) {
                    w.gxnames.put(uid, r.str("gxname").trim());
                    w.picids.put(uid, r.str("picid"));
                    s.map("fnMobile").put(w.imei + "/" + uid, StubServer.json("mobile", mobile));
                    return StubServer.ok();
                } else if (fnid.equals("0")) {
                    c = StubServer.json("fnid", String.valueOf(s.newId()), "userid", uid);
                    w.list("contacts").add(c);
                } else if (c == null || !StubServer.str(c, "userid").equals(uid)) {
                    return StubServer.fail("1", "只能修改自己添加的联系人");
                }
                c.addProperty("gxname", r.str("gxname").trim());
                c.addProperty("mobile", mobile);
                c.addProperty("icon", r.str("picid"));
                return StubServer.ok();
            }
        });
        // CommRequest{imei, uid} -> ProtectResponse{jxsw, fam{famCood "lat,lon" or ""}, sch{schCood}}
        s.route("watchApp/safetyGet", new Route() {
            public Object handle(Req r) {
                Watch w = bound(s, r);
                if (w == null) {
                    return noWatch();
                }
                return StubServer.ok("jxsw", cfg(w, "JXSW"), "fam", StubServer.json("famCood", fence(s, w, "0")),
                        "sch", StubServer.json("schCood", fence(s, w, "1")));
            }
        });
        // ProtectRequest{imei, uid, lat, lon, type "0" home / "1" school} -> ComResponse
        s.route("watchApp/safety", new Route() {
            public Object handle(Req r) {
                Watch w = bound(s, r);
                if (w == null) {
                    return noWatch();
                }
                double lat = r.num("lat", 0);
                double lon = r.num("lon", 0);
                if (!r.str("type").matches("[01]")) {
                    return StubServer.fail("1", "地点类型不正确");
                }
                if ((lat == 0 && lon == 0) || Math.abs(lat) > 90 || Math.abs(lon) > 180) {
                    return StubServer.fail("1", "位置无效");
                }
                s.map("fences").put(w.imei + "/" + r.str("type"), StubServer.json("lat", lat, "lon", lon));
                return StubServer.ok();
            }
        });
        // CommRequest{imei, uid} -> SosListResponse{sosQueryList[{mobile, ind, picid, gxname}]}: the contacts, the
        // saved order first
        s.route("watchApp/sosQuery", new Route() {
            public Object handle(Req r) {
                Watch w = bound(s, r);
                return w == null ? noWatch() : StubServer.ok("sosQueryList", StubServer.element(sos(s, w)));
            }
        });
        // SosSaveRequest{imei, uid, soslist["mobile,order", ...]}: each a number in the contacts
        s.route("watchApp/sosAdd", new Route() {
            public Object handle(Req r) {
                Watch w = bound(s, r);
                if (w == null) {
                    return noWatch();
                }
                List<JsonObject> order = new ArrayList<>();
                JsonElement list = r.body.get("soslist");
                for (int i = 0; list != null && list.isJsonArray() && i < list.getAsJsonArray().size(); i++) {
                    String[] mi = list.getAsJsonArray().get(i).getAsString().split(",");
                    if (mi.length != 2 || !mi[1].matches("\\d+") || !inContacts(s, w, mi[0])) {
                        return StubServer.fail("1", "号码不在通讯录中");
                    }
                    order.add(StubServer.json("mobile", mi[0], "ind", Integer.parseInt(mi[1])));
                }
                Collections.sort(order, new Comparator<JsonObject>() {
                    public int compare(JsonObject a, JsonObject b) {
                        return a.get("ind").getAsInt() - b.get("ind").getAsInt();
                    }
                });
                w.list("sos").clear();
                w.list("sos").addAll(order);
                return StubServer.ok("sosQueryList", StubServer.element(sos(s, w)));
            }
        });
    }

    /** the watch the request names when its uid is bound to it, else null */
    static Watch bound(StubServer s, Req r) {
        Watch w = s.watches.get(r.str("imei"));
        return w != null && w.users.contains(r.str("uid")) ? w : null;
    }

    static Object noWatch() {
        return StubServer.fail("1", "手表不存在或没有绑定");
    }

    static String cfg(Watch w, String key) {
        String v = w.cfg.get(key);
        return v != null ? v : DEFAULTS.get(key).get(0);
    }

    static String fence(StubServer s, Watch w, String type) {
        JsonObject f = s.map("fences").get(w.imei + "/" + type);
        return f == null ? "" : StubServer.str(f, "lat") + "," + StubServer.str(f, "lon");
    }

    /** a push in the UMmsg shape {body{title, text, ticker}, extra{cmdid, type, imei, uwid, tuid}} for uid */
    static void push(StubServer s, String uid, String text, String type, String imei, String uwid, String tuid) {
        String id = String.valueOf(s.newId());
        s.pushTo(uid, StubServer.json("msg_id", id, "body", StubServer.json("title", text, "text", text, "ticker", text),
                "extra", StubServer.json("cmdid", id, "type", type, "imei", imei, "uwid", uwid, "tuid", tuid)).toString());
    }

    static boolean unfriend(Watch w, String imei) {
        Iterator<JsonObject> it = w.list("friends").iterator();
        while (it.hasNext()) {
            if (StubServer.str(it.next(), "imei").equals(imei)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    static JsonObject added(Watch w, String fnid) {
        for (JsonObject c : w.list("contacts")) {
            if (StubServer.str(c, "fnid").equals(fnid)) {
                return c;
            }
        }
        return null;
    }

    /** the bound users (locked, the first the admin), then the contacts added in the app */
    static List<JsonObject> contacts(StubServer s, Watch w) {
        List<JsonObject> out = new ArrayList<>();
        for (String uid : w.users) {
            Account a = s.accounts.get(uid);
            JsonObject m = s.map("fnMobile").get(w.imei + "/" + uid);
            out.add(StubServer.json("fnid", uid, "gxname", w.gxnames.get(uid), "icon", w.picids.get(uid),
                    "mobile", m != null ? StubServer.str(m, "mobile") : a != null ? a.mobile : uid, "userid", uid,
                    "isadmin", uid.equals(w.admin()) ? "1" : "0", "islock", "1"));
        }
        for (JsonObject c : w.list("contacts")) {
            JsonObject o = c.deepCopy();
            o.addProperty("isadmin", "0");
            o.addProperty("islock", "0");
            out.add(o);
        }
        return out;
    }

    static boolean inContacts(StubServer s, Watch w, String mobile) {
        for (JsonObject c : contacts(s, w)) {
            if (StubServer.str(c, "mobile").equals(mobile)) {
                return true;
            }
        }
        return false;
    }

    /** the contacts as SOS numbers: those in the saved order by it, then the rest */
    static List<JsonObject> sos(StubServer s, Watch w) {
        List<JsonObject> rest = new ArrayList<>();
        JsonObject[] placed = new JsonObject[w.list("sos").size()];
        for (JsonObject c : contacts(s, w)) {
            JsonObject q = StubServer.json("mobile", StubServer.str(c, "mobile"), "picid", StubServer.str(c, "icon"),
                    "gxname", StubServer.str(c, "gxname"));
            int at = -1;
            for (int i = 0; i < placed.length; i++) {
                if (StubServer.str(w.list("sos").get(i), "mobile").equals(StubServer.str(q, "mobile"))) {
                    at = i;
                }
            }
            if (at >= 0) {
                placed[at] = q;
            } else {
                rest.add(q);
            }
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject q : placed) {
            if (q != null) {
                out.add(q);
            }
        }
        out.addAll(rest);
        for (int i = 0; i < out.size(); i++) {
            out.get(i).addProperty("ind", String.valueOf(i + 1));
        }
        return out;
    }
}
