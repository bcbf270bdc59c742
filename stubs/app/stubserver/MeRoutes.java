// Stand-in backend (see StubServer): the me tab: the watch's members and the admin removing one, feedback, log-out.
// Feedback is kept in list("feedback") {uid, imei, content, time}. A logged-out user has no device token, so pushes
// for them wait for offLineQuery (MsgRoutes) until the next log-in posts one again.
package stubserver;

import com.google.gson.JsonArray;

final class MeRoutes {
    private MeRoutes() {
    }

    static void register(final StubServer s) {
        // CommRequest{uid, imei} -> GetFamilyResponse{status, msg, para[{userid, username, gxname, icon}]}: the
        // watch's users in binding order (the admin first); only for a user bound to it
        s.route("watchApp/userlistByimei", new Route() {
            @Override
            public Object handle(Req r) {
                Watch w = s.watches.get(r.str("imei"));
                if (w == null || !w.users.contains(r.str("uid"))) {
                    return StubServer.fail("1", "没有绑定这块手表");
                }
                return StubServer.ok("para", members(s, w));
            }
        });
        // DeleteFamilyRequest{uid, imei, fuid, username} -> GetFamilyResponse{status, msg, para[members left]}: the
        // admin removes another user from the watch; that user is told (push "bindDel") and moves to another watch
        s.route("watchApp/kickBinding", new Route() {
            @Override
            public Object handle(Req r) {
                Watch w = s.watches.get(r.str("imei"));
                String fuid = r.str("fuid");
                if (w == null || !w.users.contains(r.str("uid"))) {
                    return StubServer.fail("1", "没有绑定这块手表");
                }
                if (!w.admin().equals(r.str("uid"))) {
                    return StubServer.fail("2", "只有管理员可以删除成员");
                }
                if (fuid.equals(w.admin())) {
                    return StubServer.fail("3", "不能删除自己");
                }
                if (!w.users.remove(fuid)) {
                    return StubServer.fail("4", "该成员已不在手表上");
                }
                w.gxnames.remove(fuid);
                w.picids.remove(fuid);
                Account a = s.accounts.get(fuid);
                if (a != null && a.imei.equals(w.imei)) {
                    a.imei = "";
                    for (Watch x : s.watches.values()) {
                        if (a.imei.isEmpty() && x.users.contains(fuid)) {
                            a.imei = x.imei;
                        }
                    }
                }
                String who = r.str("username").isEmpty() ? fuid : r.str("username");
                HomeRoutes.log(w, HomeRoutes.ACTIVITY, "管理员删除了成员" + who);
                MsgRoutes.push(s, fuid, "管理员已将你移出" + w.name + "的成员", "bindDel", "imei", w.imei);
                return StubServer.ok("para", members(s, w));
            }
        });
        // AdviceRequest{imei, uid, content} -> ComResponse{status, msg}: kept in list("feedback"), at most 200 chars
        s.route("watchApp/userReback", new Route() {
            @Override
            public Object handle(Req r) {
                if (!s.accounts.containsKey(r.str("uid"))) {
                    return StubServer.fail("1", "用户不存在");
                }
                String content = r.str("content").trim();
                if (content.isEmpty() || content.length() > 200) {
                    return StubServer.fail("2", "反馈内容为1-200个字");
                }
                s.list("feedback").add(StubServer.json("uid", r.str("uid"), "imei", r.str("imei"), "content", content,
                        "time", StubServer.now()));
                return StubServer.ok();
            }
        });
        // CommRequest{uid, imei} -> RefreshResponse{status, msg}: the user logs out (the device gets no more pushes)
        s.route("watchApp/userisonline", new Route() {
            @Override
            public Object handle(Req r) {
                Account a = s.accounts.get(r.str("uid"));
                if (a == null) {
                    return StubServer.fail("1", "用户不存在");
                }
                a.deviceToken = "";
                return StubServer.ok("msg", "已退出登录");
            }
        });
    }

    private static JsonArray members(StubServer s, Watch w) {
        JsonArray para = new JsonArray();
        for (String uid : w.users) {
            Account a = s.accounts.get(uid);
            String nick = a == null || a.nickname.isEmpty() ? uid : a.nickname;
            para.add(StubServer.json("userid", uid, "username", nick, "gxname", w.gxnames.get(uid),
                    "icon", a == null ? "" : a.icon));
        }
        return para;
    }
}
