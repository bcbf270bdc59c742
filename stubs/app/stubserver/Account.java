// Stand-in backend (see StubServer): a user account; uid is the phone number.
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Account {
    public final String uid;
    public String pwd = "";
    public String nickname = "";
    public String icon = "";
    public String mobile = "";
    public String gxname = "";
    public String picid = "";
    public String language = "";
    /** the Umeng device token the app last posted (log-in, register); pushes for this user go there */
    public String deviceToken = "";
    /** the watch the user is looking at now ("" for none) */
    public String imei = "";
    private final Map<String, List<JsonObject>> lists = new HashMap<>();

    public Account(String uid) {
        this.uid = uid;
        this.mobile = uid;
    }

    /** a named list of records kept for this user (created empty on first use) */
    public List<JsonObject> list(String name) {
        List<JsonObject> l = lists.get(name);
        if (l == null) {
            l = new ArrayList<>();
            lists.put(name, l);
        }
        return l;
    }
}
