// Stand-in backend (see StubServer): binding a watch (QR scan, typed IMEI), the wearer's info, and whether the watch
// is a Unicom one. The first user bound to a watch is its admin; a later user's bind waits for the admin's consent
// as a record in s.list("bindRequests"): {uwid (the request's id), tuid (the asker), imei, admin, time}.
package stubserver;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

final class BindRoutes {
    private BindRoutes() {
    }

    static void register(final StubServer s) {
        // BindWatchRequest{imei, uid} -> BindWatchResponse{status, msg, uwid}: "5101" bound as the admin,
        // "5100" the watch has an admin (a request waits), "5102" already bound
        s.route("watchApp/watchBind_p", new Route() {
            @Override
            public Object handle(Req r) {
                JsonObject bad = check(s, r);
                if (bad != null) {
                    return bad;
                }
                String code = bind(s, r.str("uid"), r.str("imei"));
                if (code.equals("100")) {
                    return StubServer.fail("5102", "您已绑定该手表");
                }
                JsonObject o = StubServer.fail(code, code.equals("5101") ? "绑定成功" : "已发送绑定申请，请等待管理员同意");
                if (code.equals("5100")) {
                    o.addProperty("uwid", StubServer.str(request(s, r.str("uid"), r.str("imei")), "uwid"));
                }
                return o;
            }
        });
        // BindWatchRequest{imei, uid} -> BindImeiResponse{status, msg, para{status, imei, msg}}: para "100" the user
        // is bound already (the admin agreed), "5101" bound as the admin, "5100" a request waits for the admin
        s.route("watchApp/inviteBind_p", new Route() {
            @Override
            public Object handle(Req r) {
                JsonObject bad = check(s, r);
                if (bad != null) {
                    return bad;
                }
                String imei = r.str("imei");
                String code = bind(s, r.str("uid"), imei);
                String msg = code.equals("5100") ? "已发送绑定申请，请等待管理员同意" : "绑定成功";
                if (code.equals("100")) {
                    s.accounts.get(r.str("uid")).imei = imei;
                }
                return StubServer.ok("para", StubServer.json("status", code, "imei", imei, "msg", msg));
            }
        });
        // CommRequest{uid, imei} -> WeraInfoResponse{status, msg, mobile, icon, nickname, gxName, picid, sex, birthday}
        s.route("watchApp/wearInfo", new Route() {
            @Override
            public Object handle(Req r) {
                Watch w = s.watches.get(r.str("imei"));
                if (w == null || !w.users.contains(r.str("uid"))) {
                    return StubServer.fail("1", w == null ? "手表不存在" : "您未绑定该手表");
                }
                String uid = r.str("uid");
                return StubServer.ok("mobile", w.mobile, "icon", w.icon, "nickname", w.name, "gxName",
                        w.gxnames.get(uid), "picid", w.picids.get(uid), "sex", w.sex,
                        "birthday", w.birthday.isEmpty() ? "" : w.birthday + " 00:00");
            }
        });
        // SetBabyInfoRequest{uid, imei, sex, icon, nickname, gxname, mobile, picid, birthday} -> ComResponse
        s.route("watchApp/wearInfoSet", new Route() {
            @Override
            public Object handle(Req r) {
                Watch w = s.watches.get(r.str("imei"));
                String uid = r.str("uid");
                if (w == null || !w.users.contains(uid)) {
                    return StubServer.fail("1", w == null ? "手表不存在" : "您未绑定该手表");
                }
                if (r.str("nickname").trim().isEmpty() || r.str("gxname").trim().isEmpty()) {
                    return StubServer.fail("1", "昵称和关系不能为空");
                }
                if (!r.str("mobile").matches("1[3-9]\\d{9}")) {
                    return StubServer.fail("1", "手表号码格式不正确");
                }
                if (!pastDay(r.str("birthday"))) {
                    return StubServer.fail("1", "生日不正确");
                }
                w.name = r.str("nickname").trim();
                w.sex = r.str("sex").equals("1") ? "1" : "0";
                w.mobile = r.str("mobile");
                w.birthday = r.str("birthday");
                if (!r.str("icon").isEmpty()) {
                    w.icon = r.str("icon");
                }
                w.gxnames.put(uid, r.str("gxname").trim());
                w.picids.put(uid, r.str("picid"));
                s.accounts.get(uid).imei = w.imei;
                return StubServer.ok("msg", "保存成功");
            }
        });
        // CommRequest{imei} -> ComResponse: "0" when the watch's number is a China Unicom one
        s.route("watchUnicom/isitLtWatchNew", new Route() {
            @Override
            public Object handle(Req r) {
                Watch w = s.watches.get(r.str("imei"));
                if (w == null) {
                    return StubServer.fail("1", "手表不存在");
                }
                return w.mobile.matches("1(3[0-2]|4[56]|5[56]|66|7[56]|8[56])\\d{8}") ? StubServer.ok()
                        : StubServer.fail("1", "不是联通手表");
            }
        });
    }

    /** null when the user and the watch exist, else the failure to answer */
    private static JsonObject check(StubServer s, Req r) {
        if (!s.accounts.containsKey(r.str("uid"))) {
            return StubServer.fail("1", "用户不存在");
        }
        return s.watches.containsKey(r.str("imei")) ? null : StubServer.fail("1", "手表不存在");
    }

    /** "100" already bound, "5101" bound now (the first user: the admin), "5100" the watch has an admin: a request */
    private static String bind(StubServer s, String uid, String imei) {
        Watch w = s.watches.get(imei);
        if (w.users.contains(uid)) {
            for (Iterator<JsonObject> it = s.list("bindRequests").iterator(); it.hasNext(); ) {
                JsonObject q = it.next();
                if (StubServer.str(q, "tuid").equals(uid) && StubServer.str(q, "imei").equals(imei)) {
                    it.remove();
                }
            }
            return "100";
        }
        if (w.users.isEmpty()) {
            s.bind(uid, imei);
            return "5101";
        }
        request(s, uid, imei);
        return "5100";
    }

    /** the user's waiting request to bind the watch (made once) */
    private static JsonObject request(StubServer s, String uid, String imei) {
        for (JsonObject q : s.list("bindRequests")) {
            if (StubServer.str(q, "tuid").equals(uid) && StubServer.str(q, "imei").equals(imei)) {
                return q;
            }
        }
        JsonObject q = StubServer.json("uwid", String.valueOf(s.newId()), "tuid", uid, "imei", imei,
                "admin", s.watches.get(imei).admin(), "time", StubServer.now());
        s.list("bindRequests").add(q);
        MsgRoutes.bindAsked(s, q); // the admin is asked (push "bangding"); bindingGl then binds or drops this record
        return q;
    }

    /** "yyyy-MM-dd", not after today */
    private static boolean pastDay(String day) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setLenient(false);
        try {
            return day.matches("\\d{4}-\\d{2}-\\d{2}") && !f.parse(day).after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
