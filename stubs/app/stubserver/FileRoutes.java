// Stand-in backend (see StubServer): images (and voices) it hands out by URL, the pages of the menu URLs, and the
// app's image upload.
package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class FileRoutes {
    private FileRoutes() {
    }

    static void register(final StubServer s) {
        // GET img/<name>: a file the server keeps
        s.route("img/*", new Route() {
            @Override
            public Object handle(Req r) {
                String name = r.path.substring("img/".length());
                byte[] data = s.files.get(name);
                if (data == null) {
                    return new Reply(404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
                }
                return new Reply(200, StubServer.contentType(name), data);
            }
        });
        // GET page/<id>: the page a menu URL names
        s.route("page/*", new Route() {
            @Override
            public Object handle(Req r) {
                JsonObject page = s.map("pages").get(r.path.substring("page/".length()));
                if (page == null) {
                    return new Reply(404, "text/plain", "no page".getBytes(StandardCharsets.UTF_8));
                }
                String html = "<html><head><meta charset=\"utf-8\"><title>" + StubServer.str(page, "title")
                        + "</title></head><body><h3>" + StubServer.str(page, "title") + "</h3><p>"
                        + StubServer.str(page, "text") + "</p></body></html>";
                return new Reply(200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        });
        // ImgUpRequest{uid, img (Base64)} -> ImgUpResponse{status, msg, url}
        s.route("watchApp/imgUp", new Route() {
            @Override
            public Object handle(Req r) {
                byte[] data;
                try {
                    data = Base64.getDecoder().decode(r.str("img"));
                } catch (IllegalArgumentException e) {
                    data = new byte[0];
                }
                if (data.length == 0) {
                    return StubServer.fail("1", "图片为空");
                }
                boolean png = data.length > 4 && data[0] == (byte) 0x89 && data[1] == 'P';
                String name = "up_" + s.newId() + (png ? ".png" : ".jpg");
                return StubServer.ok("url", s.putFile(name, data));
            }
        });
    }
}
