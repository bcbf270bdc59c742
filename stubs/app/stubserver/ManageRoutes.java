// Stand-in backend (see StubServer): watch management: unbinding, the refresh after it, commands to the watch (listen-in
// call-back, remote photo, power-off, GPS on/off while the map is open) and the day's track.
// Each command the watch gets is kept in Watch.list("opt") {operation, functionid, mobile, uid, time}; GPS on/off in
// Watch.cfg "gps" ("1"/"0"). The track is Watch.list("track") {lat, lon, locType, time}, which /stub/watch appends to.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

final class ManageRoutes {
    private ManageRoutes() {
    }

    static void register(final StubServer s) {
        // CommRequest{uid, imei, username} -> UnbindResponse{status, msg, para{admin, watchcheck{status, imei,
        // watchname, isCheck, msg}}}: watchcheck "0" the user's current watch is now another bound one, "1" none left.
        // The user leaves the watch; if the admin leaves, the next user in binding order is the admin.
        s.route("watchApp/bindDel", new Route() {
            @Override
            public Object handle(Req r) {
                Account a = s.accounts.get(r.str("uid"));
                if (a == null) {
                    return StubServer.fail("1", "用户不存在");
                }
                Watch w = s.watches.get(r.str("imei"));
                if (w == null || !w.users.contains(a.uid)) {
                    return StubServer.fail("1", "没有绑定这块手表");
                }
                w.users.remove(a.uid);
                w.gxnames.remove(a.uid);
                w.picids.remove(a.uid);
                String who = r.str("username").isEmpty() ? a.uid : r.str("username");
                HomeRoutes.log(w, HomeRoutes.ACTIVITY, who + "解除了与手表的绑定");
                MsgRoutes.unbound(s, w, who); // the watch's other users are told (push "bindDel")
                Watch next = null;
                for (Watch x : s.watches.values()) {
                    if (next == null && x.users.contains(a.uid)) {
                        next = x;
                    }
                }
                a.imei = next == null ? "" : next.imei;
                JsonObject check = next == null
                        ? StubServer.json("status", "1", "imei", "", "watchname", "", "isCheck", "0", "msg", "没有其他手表")
                        : StubServer.json("status", "0", "imei", next.imei, "watchname", next.name, "isCheck", "1",
                        "msg", "已切换到" + next.name);
                return StubServer.ok("msg", "解绑成功", "para", StubServer.json("admin", w.admin(), "watchcheck", check));
            }
        });
        // CommRequest{uid, imei} -> RefreshResponse, as freshWatchCur_p (HomeRoutes): "2" when the user has no watch
        s.route("watchApp/freshWatchInfo", new Route() {
            @Override
            public Object handle(Req r) throws Exception {
                return s.find("watchApp/freshWatchCur_p").handle(r);
            }
        });
        // OptRequest{uid, imei, operation, mobile, functionid} -> {status, msg}: "2" the watch is off line, "3" no
        // number to call back, "4" an unknown command
        s.route("watchApp/opt", new Route() {
            @Override
            public Object handle(Req r) {
                Watch w = s.watches.get(r.str("imei"));
                if (w == null || !w.users.contains(r.str("uid"))) {
                    return StubServer.fail("1", "没有绑定这块手表");
                }
                String op = r.str("operation");
                String msg;
                if (op.equals("gpsOn") || op.equals("gpsOff")) {
                    w.cfg.put("gps", op.equals("gpsOn") ? "1" : "0");
                    msg = op.equals("gpsOn") ? "已开启手表定位" : "已关闭手表定位";
                } else if (!op.equals("dialback") && !op.equals("photoUp") && !op.equals("powerOff")) {
                    return StubServer.fail("4", "不支持的指令");
                } else if (!w.online) {
                    return StubServer.fail("2", "手表不在线，指令下发失败");
                } else if (op.equals("dialback") && !StartRoutes.isPhone(r.str("mobile"))) {
                    return StubServer.fail("3", "请先设置您的手机号码");
                } else if (op.equals("dialback")) {
                    msg = "指令已下发，手表将回拨" + r.str("mobile");
                } else if (op.equals("photoUp")) {
                    msg = "拍照指令已下发";
                } else {
                    w.online = false;
                    msg = "关机指令已下发";
                }
                w.list("opt").add(StubServer.json("operation", op, "functionid", r.str("functionid"),
                        "mobile", r.str("mobile"), "uid", r.str("uid"), "time", StubServer.now()));
                return StubServer.ok("msg", msg);
            }
        });
        // TraceRequest{uid, imei, date} -> TraceResponse{status, msg, Posiquery[{lat, lon, coodType, update, redius,
        // addr}] (newest first), para{pre, cur, nex}}: the watch's fixes of that day
        s.route("watchApp/posiquerys", new Route() {
            @Override
            public Object handle(Req r) {
                Watch w = s.watches.get(r.str("imei"));
                if (w == null || !w.users.contains(r.str("uid"))) {
                    return StubServer.fail("1", "没有绑定这块手表");
                }
                String date = r.str("date");
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
                f.setLenient(false);
                Calendar c = Calendar.getInstance();
                try {
                    c.setTime(f.parse(date));
                } catch (ParseException e) {
                    return StubServer.fail("2", "日期格式不正确");
                }
                JsonArray points = new JsonArray();
                List<JsonObject> track = w.list("track");
                for (int i = track.size() - 1; i >= 0; i--) {
                    JsonObject p = track.get(i);
                    if (StubServer.str(p, "time").startsWith(date + " ")) {
                        points.add(StubServer.json("lat", StubServer.str(p, "lat"), "lon", StubServer.str(p, "lon"),
                                "coodType", StubServer.str(p, "locType"), "update", StubServer.str(p, "time"),
                                "redius", "", "addr", ""));
                    }
                }
                c.add(Calendar.DAY_OF_MONTH, -1);
                String pre = f.format(c.getTime());
                c.add(Calendar.DAY_OF_MONTH, 2);
                return StubServer.ok("Posiquery", points, "para", StubServer.json("pre", pre, "cur", date,
                        "nex", f.format(c.getTime())));
            }
        });
    }
}
