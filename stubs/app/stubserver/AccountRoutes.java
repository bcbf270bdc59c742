// Stand-in backend (see StubServer): the account: register, log in, reset password, texts (agreement and others),
// the user's own info (nickname, avatar, relation to the current watch).
package stubserver;

import com.google.gson.JsonObject;

final class AccountRoutes {
    private AccountRoutes() {
    }

    static void register(final StubServer s) {
        // BindUserRequest{uid, pwd, code, language, deviceToken, coopid} -> Response{status, msg}
        s.route("watchApp/userReg", new Route() {
            @Override
            public Object handle(Req r) {
                String uid = r.str("uid");
                if (!StartRoutes.isPhone(uid)) {
                    return StubServer.fail("1", "手机号码格式不正确");
                }
                if (s.accounts.containsKey(uid)) {
                    return StubServer.fail("2", "该手机号已注册");
                }
                if (!isPassword(r.str("pwd"))) {
                    return StubServer.fail("4", "密码为6-16位字母、数字或符号");
                }
                if (!takeCode(s, uid, r.str("code"))) {
                    return StubServer.fail("3", "验证码错误");
                }
                Account a = s.addAccount(uid, r.str("pwd"));
                a.language = r.str("language");
                a.deviceToken = r.str("deviceToken");
                return StubServer.ok();
            }
        });
        // LoginRequest{uid, pwd, pver, sver, lang, coopid, setver, deviceToken, nodeid} -> LoginResponse{status, msg,
        // para{imei}}: "4100" with the current watch, "4102" when the user has no watch yet
        s.route("watchApp/userLogin_p", new Route() {
            @Override
            public Object handle(Req r) {
                Account a = s.accounts.get(r.str("uid"));
                if (a == null) {
                    return StubServer.fail("4103", "用户不存在");
                }
                if (!a.pwd.equals(r.str("pwd"))) {
                    return StubServer.fail("4101", "密码错误");
                }
                if (!r.str("deviceToken").isEmpty()) {
                    a.deviceToken = r.str("deviceToken");
                }
                a.language = r.str("lang");
                Watch w = s.watches.get(a.imei);
                if (w == null || !w.users.contains(a.uid)) {
                    a.imei = "";
                    for (Watch x : s.watches.values()) {
                        if (x.users.contains(a.uid)) {
                            a.imei = x.imei;
                            break;
                        }
                    }
                }
                if (a.imei.isEmpty()) {
                    return StubServer.json("status", "4102", "msg", "还没有绑定手表");
                }
                return StubServer.json("status", "4100", "msg", "登录成功", "para", StubServer.json("imei", a.imei));
            }
        });
        // CheckCodeRequest{mobile, uid, code} -> ComResponse{status, msg}; a right code lets pwdEdit set a password
        s.route("watchApp/codeCheck", new Route() {
            @Override
            public Object handle(Req r) {
                String uid = r.str("uid");
                if (!s.accounts.containsKey(uid)) {
                    return StubServer.fail("1", "用户不存在");
                }
                if (!takeCode(s, r.str("mobile"), r.str("code"))) {
                    return StubServer.fail("3", "验证码错误");
                }
                s.map("codeChecked").put(uid, StubServer.json("time", StubServer.now()));
                return StubServer.ok();
            }
        });
        // EditPwdRequest{uid, pwd1, pwd2} -> ComResponse{status, msg}; only after codeCheck
        s.route("watchApp/pwdEdit", new Route() {
            @Override
            public Object handle(Req r) {
                Account a = s.accounts.get(r.str("uid"));
                if (a == null) {
                    return StubServer.fail("1", "用户不存在");
                }
                if (!r.str("pwd1").equals(r.str("pwd2"))) {
                    return StubServer.fail("2", "两次输入的密码不一致");
                }
                if (!isPassword(r.str("pwd1"))) {
                    return StubServer.fail("4", "密码为6-16位字母、数字或符号");
                }
                if (s.map("codeChecked").remove(a.uid) == null) {
                    return StubServer.fail("3", "请先验证短信验证码");
                }
                a.pwd = r.str("pwd1");
                return StubServer.ok();
            }
        });
        // TxtRequest{txtid} -> TxtResponse{status, msg, para{txtid, txt, imgurl, linkUrl}}: the text kept under txtid
        s.route("watchApp/txtGet", new Route() {
            @Override
            public Object handle(Req r) {
                JsonObject t = s.map("txt").get(r.str("txtid"));
                if (t == null) {
                    return StubServer.fail("1", "没有该文本");
                }
                return StubServer.ok("para", StubServer.json("txtid", r.str("txtid"), "txt", StubServer.str(t, "txt"),
                        "imgurl", StubServer.str(t, "imgurl"), "linkUrl", StubServer.str(t, "linkUrl")));
            }
        });
        // CommRequest{uid, imei} -> GetUserinfoResponse{status, msg, uid, icon, nickname, mobile, gxname, picid,
        // isadmin}; gxname/picid are the user's relation to that watch (isadmin 1 for its first binder)
        s.route("watchApp/userInfo", new Route() {
            @Override
            public Object handle(Req r) {
                Account a = s.accounts.get(r.str("uid"));
                if (a == null) {
                    return StubServer.fail("1", "用户不存在");
                }
                Watch w = s.watches.get(r.str("imei"));
                boolean bound = w != null && w.users.contains(a.uid);
                return StubServer.ok("uid", a.uid, "icon", a.icon, "nickname", a.nickname, "mobile", a.mobile,
                        "gxname", bound ? w.gxnames.get(a.uid) : a.gxname, "picid", bound ? w.picids.get(a.uid) : a.picid,
                        "isadmin", bound && w.admin().equals(a.uid) ? 1 : 0);
            }
        });
        // EditUserRequest{uid, imei, mobile, gxname, picid, icon, nickname} -> ComResponse{status, msg}; fields the
        // app leaves out keep their value; gxname/picid go to the relation with the watch when imei is one of the user's
        s.route("watchApp/userInfoEdit", new Route() {
            @Override
            public Object handle(Req r) {
                Account a = s.accounts.get(r.str("uid"));
                if (a == null) {
                    return StubServer.fail("1", "用户不存在");
                }
                if (r.body.has("mobile") && !StartRoutes.isPhone(r.str("mobile"))) {
                    return StubServer.fail("2", "手机号码格式不正确");
                }
                if (r.body.has("mobile")) {
                    a.mobile = r.str("mobile");
                }
                if (r.body.has("nickname")) {
                    a.nickname = r.str("nickname");
                }
                if (r.body.has("icon")) {
                    a.icon = r.str("icon");
                }
                Watch w = s.watches.get(r.str("imei"));
                boolean bound = w != null && w.users.contains(a.uid);
                if (r.body.has("gxname")) {
                    if (bound) {
                        w.gxnames.put(a.uid, r.str("gxname"));
                    } else {
                        a.gxname = r.str("gxname");
                    }
                }
                if (r.body.has("picid")) {
                    if (bound) {
                        w.picids.put(a.uid, r.str("picid"));
                    } else {
                        a.picid = r.str("picid");
                    }
                }
                return StubServer.ok();
            }
        });
    }

    /** true when code is the last one sent to the phone; it is used up then */
    static boolean takeCode(StubServer s, String phone, String code) {
        String sent = s.smsCodes.get(phone);
        if (sent == null || !sent.equals(code)) {
            return false;
        }
        s.smsCodes.remove(phone);
        return true;
    }

    static boolean isPassword(String pwd) {
        return pwd.matches("[\\x21-\\x7E]{6,16}");
    }
}
