// Stand-in backend (see StubServer): the messages: every push made for a user (pushTo) is kept for that user with a
// read flag in Account.list("pushes") {cmdid, body (the push object), sent (the JSON queued), read "0"/"1", time};
// offLineQuery hands the oldest unread one that is not waiting in the device's live queue (made while the app was
// away), offLineUpt marks one read. The pushes this area makes: "bangding" to the admin when another user asks to
// bind the watch (BindRoutes' request), its answer bindingGl, "bindDel" to the users left after an unbind
// (ManageRoutes), "guardPush" when the watch enters or leaves its home/school fence with the protection (cfg JXSW)
// on (a position the run reports through /stub/watch).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

final class MsgRoutes {
    /** how near the fence's point the watch counts as at home / at school, in metres */
    static final double FENCE_RADIUS = 200;

    private MsgRoutes() {
    }

    static void register(final StubServer s) {
        // OfflineQueryRequest{uid, imei, para{cmdid, zt}} -> MsgOfflineResponse{status, msg, cmd, para{cmdid, fl, bz,
        // zt, para, fullcmd{aps{alert}, type, uwid, tuid, agree, imei, msg_id}}}: "1" when nothing is left
        s.route("watchApp/offLineQuery", new Route() {
            @Override
            public Object handle(Req r) {
                Account a = s.accounts.get(r.str("uid"));
                if (a == null) {
                    return StubServer.fail("1", "用户不存在");
                }
                List<String> live = s.pushQueues.get(a.deviceToken);
                for (JsonObject p : a.list("pushes")) {
                    if (StubServer.str(p, "read").equals("0") && (live == null || !live.contains(StubServer.str(p, "sent")))) {
                        JsonObject body = p.getAsJsonObject("body");
                        JsonObject extra = body.has("extra") ? body.getAsJsonObject("extra") : new JsonObject();
                        JsonObject full = StubServer.json("aps", StubServer.json("alert", StubServer.str(body.getAsJsonObject("body"), "text")),
                                "msg_id", StubServer.str(p, "cmdid"));
                        for (String k : new String[]{"type", "uwid", "tuid", "agree", "imei"}) {
                            full.addProperty(k, StubServer.str(extra, k));
                        }
                        return StubServer.ok("cmd", "offLineQuery", "para", StubServer.json("cmdid", StubServer.str(p, "cmdid"),
                                "fl", StubServer.str(extra, "type"), "bz", StubServer.str(p, "time"), "zt", "0", "para", "",
                                "fullcmd", full));
                    }
                }
                return StubServer.fail("1", "没有离线消息");
            }
        });
        // MsgReadRequest{uid, imei, para{cmdid, zt "1"}} -> Response: "0" when the user has that message (now read)
        s.route("watchApp/offLineUpt", new Route() {
            @Override
            public Object handle(Req r) {
                Account a = s.accounts.get(r.str("uid"));
                String cmdid = StubServer.str(r.obj("para"), "cmdid");
                for (JsonObject p : a == null ? java.util.Collections.<JsonObject>emptyList() : a.list("pushes")) {
                    if (StubServer.str(p, "cmdid").equals(cmdid)) {
                        p.addProperty("read", "1");
                        return StubServer.ok();
                    }
                }
                return StubServer.fail("1", "消息不存在");
            }
        });
        // AgreeBindRequest{uid (the admin), uwid (the request), gxname, picid, ztid "1" agree / "0" refuse,
        // para{watchname, imei, tuid}} -> ComResponse "5200"; the asker gets bindingGl {agree, imei}
        s.route("watchApp/bindingGl", new Route() {
            @Override
            public Object handle(Req r) {
                JsonObject q = null;
                for (JsonObject x : s.list("bindRequests")) {
                    if (StubServer.str(x, "uwid").equals(r.str("uwid"))) {
                        q = x;
                    }
                }
                Watch w = q == null ? null : s.watches.get(StubServer.str(q, "imei"));
                if (w == null) {
                    return StubServer.fail("1", "绑定申请不存在");
                }
                if (!w.admin().equals(r.str("uid"))) {
                    return StubServer.fail("1", "只有管理员可以处理绑定申请");
                }
                s.list("bindRequests").remove(q);
                String tuid = StubServer.str(q, "tuid");
                boolean agree = r.str("ztid").equals("1");
                if (agree) {
                    s.bind(tuid, w.imei);
                    w.gxnames.put(tuid, r.str("gxname"));
                    w.picids.put(tuid, r.str("picid"));
                }
                push(s, tuid, "管理员" + (agree ? "同意" : "拒绝") + "了您绑定" + w.name + "的申请", "bindingGl",
                        "agree", agree ? "1" : "0", "imei", w.imei);
                return StubServer.fail("5200", agree ? "已同意" : "已拒绝");
            }
        });
        // the watch reports a position (StubRoutes): entering or leaving a fence pushes guardPush to its users
        final Route report = s.find("stub/watch");
        s.route("stub/watch", new Route() {
            @Override
            public Object handle(Req r) throws Exception {
                Watch w = s.watches.get(r.str("imei"));
                String before = w == null ? "" : fences(s, w);
                Object out = report.handle(r);
                w = s.watches.get(r.str("imei"));
                String after = w == null ? "" : fences(s, w);
                if (w != null && !before.equals(after) && SettingsRoutes.cfg(w, "JXSW").equals("1")) {
                    String[] names = {"家", "学校"};
                    for (int i = 0; i < 2; i++) {
                        if (before.charAt(i) != after.charAt(i) && after.charAt(i) != '-' && before.charAt(i) != '-') {
                            String text = w.name + (after.charAt(i) == '1' ? "已到达" : "已离开") + names[i];
                            for (String uid : w.users) {
                                push(s, uid, text, "guardPush", "imei", w.imei);
                            }
                        }
                    }
                }
                return out;
            }
        });
    }

    /** for the home and the school fence: '1' the watch is inside, '0' outside, '-' no fence set */
    static String fences(StubServer s, Watch w) {
        StringBuilder b = new StringBuilder();
        for (String type : new String[]{"0", "1"}) {
            JsonObject f = s.map("fences").get(w.imei + "/" + type);
            if (f == null || (w.lat == 0 && w.lon == 0)) {
                b.append('-');
                continue;
            }
            double lat = f.get("lat").getAsDouble();
            double lon = f.get("lon").getAsDouble();
            double dy = Math.toRadians(w.lat - lat) * 6371000;
            double dx = Math.toRadians(w.lon - lon) * 6371000 * Math.cos(Math.toRadians(lat));
            b.append(Math.sqrt(dx * dx + dy * dy) <= FENCE_RADIUS ? '1' : '0');
        }
        return b.toString();
    }

    /** another user asked to bind the watch (BindRoutes' request q {uwid, tuid, imei, admin}): the admin is asked */
    static void bindAsked(StubServer s, JsonObject q) {
        Watch w = s.watches.get(StubServer.str(q, "imei"));
        push(s, StubServer.str(q, "admin"), StubServer.str(q, "tuid") + "申请绑定" + (w == null ? "" : w.name), "bangding",
                "tuid", StubServer.str(q, "tuid"), "uwid", StubServer.str(q, "uwid"), "imei", StubServer.str(q, "imei"));
    }

    /** a user left the watch (ManageRoutes' bindDel): the users still bound are told */
    static void unbound(StubServer s, Watch w, String who) {
        for (String uid : w.users) {
            push(s, uid, who + "解除了与" + w.name + "的绑定", "bindDel", "imei", w.imei);
        }
    }

    /** a push {body{title, text, ticker}, extra{type, key, value...}} for the user */
    static void push(StubServer s, String uid, String text, String type, String... extras) {
        JsonObject extra = StubServer.json("type", type);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            extra.addProperty(extras[i], extras[i + 1]);
        }
        s.pushTo(uid, StubServer.json("body", StubServer.json("title", text, "text", text, "ticker", text),
                "extra", extra).toString());
    }

    /** pushTo: gives the push a cmdid (extra.cmdid; one already set is kept), keeps it unread for the user and
     *  returns the JSON to queue */
    static String keep(StubServer s, Account a, String bodyJson) {
        JsonObject body = JsonParser.parseString(bodyJson).getAsJsonObject();
        JsonElement e = body.get("extra");
        String cmdid = e != null && e.isJsonObject() ? StubServer.str(e.getAsJsonObject(), "cmdid") : "";
        if (cmdid.isEmpty()) {
            cmdid = String.valueOf(s.newId());
            if (e != null && e.isJsonObject()) {
                e.getAsJsonObject().addProperty("cmdid", cmdid);
            }
        }
        String sent = body.toString();
        a.list("pushes").add(StubServer.json("cmdid", cmdid, "body", body, "sent", sent, "read", "0",
                "time", StubServer.now()));
        return sent;
    }
}
