// Stand-in backend (see StubServer): the home tab: the current watch's card, the activity log and the other logs
// billQuery reads, the user's watch list and switch, invite codes, the watch's firmware.
//
// The logs (for other areas): each watch keeps one list per billQuery "fl" (Watch.list("log:" + fl)), newest
// first, entries {content, msgdate}. A route that acts on a watch records it with
//     HomeRoutes.log(w, HomeRoutes.ACTIVITY, "爸爸绑定了手表");      // the activity log (fl CZRZ): home tab, DynamicActivity
//     HomeRoutes.log(w, "<your fl>", "...");                           // any other log billQuery serves
// and the run adds entries with POST /stub/log {"imei", "fl" (default CZRZ), "content"}. An area that needs a side
// effect when billQuery is asked for its fl wraps the route after HomeRoutes.register:
//     final Route home = s.find("watchApp/billQuery"); s.route("watchApp/billQuery", <do it, then home.handle(r)>);
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

public final class HomeRoutes {
    /** the fl of the activity log */
    public static final String ACTIVITY = "CZRZ";

    private HomeRoutes() {
    }

    /** adds an entry at the head of the watch's log for fl */
    public static void log(Watch w, String fl, String content) {
        w.list("log:" + fl).add(0, StubServer.json("content", content, "msgdate", StubServer.now()));
    }

    static void register(final StubServer s) {
        // CommRequest{uid, imei} -> RefreshResponse{status, msg, watchInfo{imei, wearName, icon, mobile, gxName},
        // watchposi{watchLat, watchLon, isOnline, locType, power, locTime, locTxt}}; "2": the user has no watch.
        // The watch asked for if the user is bound to it, else the user's current one, else the first bound.
        s.route("watchApp/freshWatchCur_p", new Route() {
            @Override
            public Object handle(Req r) {
                Account a = s.accounts.get(r.str("uid"));
                if (a == null) {
                    return StubServer.fail("1", "用户不存在");
                }
                Watch w = bound(s, a, r.str("imei"));
                if (w == null) {
                    w = bound(s, a, a.imei);
                }
                for (Watch x : s.watches.values()) {
                    if (w == null && x.users.contains(a.uid)) {
                        w = x;
                    }
                }
                if (w == null) {
                    return StubServer.fail("2", "还没有绑定手表");
                }
                a.imei = w.imei;
                boolean fix = w.lat != 0 || w.lon != 0;
                return StubServer.ok("watchInfo", StubServer.json("imei", w.imei, "wearName", w.name, "icon", w.icon,
                        "mobile", w.mobile, "gxName", w.gxnames.get(a.uid)),
                        "watchposi", StubServer.json("watchLat", fix ? String.valueOf(w.lat) : "",
                                "watchLon", fix ? String.valueOf(w.lon) : "", "isOnline", w.online ? "1" : "0",
                                "locType", w.locType, "power", w.power, "locTime", w.locTime, "locTxt", w.address));
            }
        });
        // ConfigRequest{uid, imei, fl, num, pg} -> FlowResponse{status, msg, isonline, billQueryList[{content,
        // msgdate}]}: page pg (from 0) of num entries of the watch's log for fl. "456": the log-in no longer holds
        // (no such account, or it is no longer bound to the watch).
        s.route("watchApp/billQuery", new Route() {
            @Override
            public Object handle(Req r) {
                Account a = s.accounts.get(r.str("uid"));
                Watch w = s.watches.get(r.str("imei"));
                if (a == null || (!r.str("imei").isEmpty() && (w == null || !w.users.contains(a.uid)))) {
                    return StubServer.fail("456", "登录信息已失效");
                }
                JsonArray page = new JsonArray();
                if (w != null) {
                    List<JsonObject> log = w.list("log:" + r.str("fl"));
                    int num = (int) r.num("num", 10);
                    int from = (int) r.num("pg", 0) * num;
                    for (int i = Math.max(from, 0); i < log.size() && i < from + num; i++) {
                        page.add(log.get(i));
                    }
                }
                return StubServer.ok("isonline", w != null && w.online ? "1" : "0", "billQueryList", page);
            }
        });
        // CommRequest{uid} -> ParaListResponse{status, msg, para[{imei, watchname, gxname, icon, isCheck}]}
        s.route("watchApp/wearList", new Route() {
            @Override
            public Object handle(Req r) {
                Account a = s.accounts.get(r.str("uid"));
                if (a == null) {
                    return StubServer.fail("1", "用户不存在");
                }
                JsonArray para = new JsonArray();
                for (Watch w : s.watches.values()) {
                    if (w.users.contains(a.uid)) {
                        para.add(StubServer.json("imei", w.imei, "watchname", w.name, "gxname", w.gxnames.get(a.uid),
                                "icon", w.icon, "isCheck", w.imei.equals(a.imei) ? 1 : 0));
                    }
                }
                return StubServer.ok("para", para);
            }
        });
        // CommRequest{uid, imei} -> {status, msg}: the user's current watch becomes imei
        s.route("watchApp/wearChange", new Route() {
            @Override
            public Object handle(Req r) {
                Account a = s.accounts.get(r.str("uid"));
                if (a == null) {
                    return StubServer.fail("1", "用户不存在");
                }
                Watch w = bound(s, a, r.str("imei"));
                if (w == null) {
                    return StubServer.fail("1", "没有绑定这块手表");
                }
                a.imei = w.imei;
                return StubServer.ok();
            }
        });
        // CommRequest{uid, imei} -> InviteCodeResponse{status, msg, invite}: a new code, for the watch's admin only
        s.route("watchApp/inviteNew", new Route() {
            @Override
            public Object handle(Req r) {
                Watch w = s.watches.get(r.str("imei"));
                if (w == null) {
                    return StubServer.fail("1", "手表不存在");
                }
                if (!w.admin().equals(r.str("uid"))) {
                    return StubServer.fail("1", "只有管理员才能邀请家人");
                }
                String code = s.randomHex(3).toUpperCase();
                w.list("invites").add(StubServer.json("invite", code, "uid", r.str("uid"), "time", StubServer.now()));
                return StubServer.ok("invite", code);
            }
        });
        // ConfigRequest{uid, imei} -> EditionResponse{status, msg, edition, model}: the watch's cfg "edition" and
        // "model" when set, else the stand-in watch's own firmware and model
        s.route("watchApp/edition", new Route() {
            @Override
            public Object handle(Req r) {
                Watch w = s.watches.get(r.str("imei"));
                if (w == null) {
                    return StubServer.fail("1", "手表不存在");
                }
                String edition = w.cfg.get("edition");
                String model = w.cfg.get("model");
                return StubServer.ok("edition", edition == null ? "V1.0.0" : edition, "model", model == null ? "W1" : model);
            }
        });
        // control: {"imei", "fl" (default CZRZ), "content"} -> a log entry, as the watch or backend records one
        s.route("stub/log", new Route() {
            @Override
            public Object handle(Req r) {
                Watch w = s.watches.get(r.str("imei"));
                if (w == null || r.str("content").isEmpty()) {
                    return StubServer.fail("1", "imei, content?");
                }
                String fl = r.str("fl").isEmpty() ? ACTIVITY : r.str("fl");
                log(w, fl, r.str("content"));
                return StubServer.ok("count", w.list("log:" + fl).size());
            }
        });
    }

    /** the watch imei if the user is bound to it, else null */
    private static Watch bound(StubServer s, Account a, String imei) {
        Watch w = s.watches.get(imei);
        return w != null && w.users.contains(a.uid) ? w : null;
    }
}
