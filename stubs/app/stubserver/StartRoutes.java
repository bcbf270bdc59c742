// Stand-in backend (see StubServer): the start path: splash advert, menu URLs, phone check, SMS code.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class StartRoutes {
    private StartRoutes() {
    }

    static void register(final StubServer s) {
        // ImgRequest{imgid} -> ImgResponse{status, para:[ImgBean{imgid, imgurl, linkurl, groupid, bz, zt}]}
        s.route("watchUnicom/imgUrlGet", new Route() {
            @Override
            public Object handle(Req r) {
                String imgid = r.str("imgid");
                JsonArray para = new JsonArray();
                for (JsonObject ad : s.list("adverts")) {
                    if (StubServer.str(ad, "imgid").equals(imgid)) {
                        para.add(ad);
                    }
                }
                return StubServer.ok("para", para);
            }
        });
        // CommRequest{uid} -> CommConfigResponse{status, para:[ConfigPara{menuid, iconurl, txt, htmlurl, ztid}]}
        s.route("watchApp/menuGet", new Route() {
            @Override
            public Object handle(Req r) {
                return StubServer.ok("para", StubServer.element(s.list("menus")));
            }
        });
        // UidCheckRequest{uid, language} -> ComResponse{status, msg, re}: re "0" = the account exists
        s.route("watchApp/userIDCheck", new Route() {
            @Override
            public Object handle(Req r) {
                String uid = r.str("uid");
                if (!isPhone(uid)) {
                    return StubServer.fail("1", "手机号码格式不正确");
                }
                return s.accounts.containsKey(uid) ? StubServer.ok("re", "0") : StubServer.ok("re", "1", "msg", "用户不存在");
            }
        });
        // GetSmsRequest{uid, mobile} -> GetSmsResponse{status, msg}; the code is kept (GET /stub/smscode?phone=)
        s.route("watchApp/codeGet", new Route() {
            @Override
            public Object handle(Req r) {
                String mobile = r.str("mobile");
                if (!isPhone(mobile)) {
                    return StubServer.fail("1", "手机号码格式不正确");
                }
                s.sendCode(mobile);
                return StubServer.ok("msg", "验证码已发送");
            }
        });
    }

    static boolean isPhone(String s) {
        return s.matches("1\\d{10}");
    }
}
