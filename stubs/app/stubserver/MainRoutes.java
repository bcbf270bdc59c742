// Stand-in backend (see StubServer): the main screen: the update check and the SIM status of the current watch.
// (The main advert is imgUrlGet in StartRoutes, the profile userInfo in AccountRoutes.)
//
// State: s.list("releases") {appVer (int), txt, must, downUrl, upt}, the app versions the operator published, each
// with its APK kept as a file; s.map("realName") watch number -> {time}, the numbers whose holder finished the
// real-name check (a web page outside the app); the SIM balance is s.map("sim") imei -> {fee, data} (SettingsRoutes).
// Control: POST /stub/release {"appVer", "txt", "must" ("0" optional, else forced), "size" (APK bytes, default
// 200000)}; POST /stub/realname {"mobile", "done" ("0" takes it back)}.
package stubserver;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class MainRoutes {
    private MainRoutes() {
    }

    static void register(final StubServer s) {
        // UpdateRequest{appVer, language} -> UpdateResponse{status, msg, appVer (int), txt, must, downUrl, upt}: the
        // latest published version; with none published the asking version is the latest
        s.route("watchApp/isUpdate", new Route() {
            @Override
            public Object handle(Req r) {
                int asked;
                try {
                    asked = Integer.parseInt(r.str("appVer").trim());
                } catch (NumberFormatException e) {
                    return StubServer.fail("1", "版本号错误");
                }
                JsonObject latest = null;
                for (JsonObject rel : s.list("releases")) {
                    if (latest == null || rel.get("appVer").getAsInt() > latest.get("appVer").getAsInt()) {
                        latest = rel;
                    }
                }
                if (latest == null) {
                    return StubServer.ok("appVer", asked, "txt", "", "must", "0", "downUrl", "", "upt", "");
                }
                return StubServer.ok("appVer", latest.get("appVer"), "txt", latest.get("txt"), "must", latest.get("must"),
                        "downUrl", latest.get("downUrl"), "upt", latest.get("upt"));
            }
        });
        // CommRequest{imei} -> Response{status, msg}: "1" the watch's Unicom number has no real-name check yet,
        // "5" its balance is not above 0 (not recharged), "2" no such watch, "0" fine or not a Unicom number
        s.route("watchUnicom/ltStatusGet", new Route() {
            @Override
            public Object handle(Req r) {
                Watch w = s.watches.get(r.str("imei"));
                if (w == null) {
                    return StubServer.fail("2", "手表不存在，请重新绑定");
                }
                if (!isUnicom(w.mobile)) {
                    return StubServer.ok();
                }
                if (!s.map("realName").containsKey(w.mobile)) {
                    return StubServer.fail("1", "手表号码" + w.mobile + "尚未实名认证，请先完成实名认证");
                }
                JsonObject sim = s.map("sim").get(w.imei);
                double fee = 0;
                try {
                    fee = sim == null ? 0 : Double.parseDouble(StubServer.str(sim, "fee"));
                } catch (NumberFormatException ignored) {
                    // no balance known
                }
                if (fee <= 0) {
                    return StubServer.fail("5", "手表号码" + w.mobile + "未充值，请先充值");
                }
                return StubServer.ok();
            }
        });
        s.route("stub/release", new Route() {
            @Override
            public Object handle(Req r) {
                int ver;
                try {
                    ver = Integer.parseInt(r.str("appVer").trim());
                } catch (NumberFormatException e) {
                    return StubServer.fail("1", "appVer?");
                }
                int size = (int) r.num("size", 200000);
                String name = "XqApp" + ver + ".apk";
                JsonObject rel = StubServer.json("appVer", ver, "txt", r.str("txt"),
                        "must", r.str("must").isEmpty() ? "0" : r.str("must"),
                        "downUrl", s.putFile(name, apk(ver, size)), "upt", StubServer.now());
                s.list("releases").add(rel);
                return StubServer.ok("release", rel);
            }
        });
        s.route("stub/realname", new Route() {
            @Override
            public Object handle(Req r) {
                if (r.str("done").equals("0")) {
                    s.map("realName").remove(r.str("mobile"));
                } else {
                    s.map("realName").put(r.str("mobile"), StubServer.json("time", StubServer.now()));
                }
                return StubServer.ok();
            }
        });
    }

    /** a Unicom number (the rule isitLtWatchNew answers by) */
    static boolean isUnicom(String mobile) {
        return mobile.matches("1(3[0-2]|4[56]|5[56]|66|7[56]|8[56])\\d{8}");
    }

    /** the package the operator publishes: a zip naming its version, padded to size bytes */
    static byte[] apk(int ver, int size) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(out);
            zip.setLevel(0);
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(("versionCode=" + ver + "\n").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("classes.dex"));
            byte[] pad = new byte[Math.max(0, size - 200)];
            new Random(ver).nextBytes(pad);
            zip.write(pad);
            zip.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
