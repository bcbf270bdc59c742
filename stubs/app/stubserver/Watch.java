// Stand-in backend (see StubServer): a watch, its wearer's data, its state as the watch reports it, its users.
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Watch {
    public final String imei;
    /** uids of the bound users in binding order; the first is the admin */
    public final List<String> users = new ArrayList<>();
    /** each bound user's relation to the wearer (uid -> name, uid -> picid) */
    public final Map<String, String> gxnames = new HashMap<>();
    public final Map<String, String> picids = new HashMap<>();
    /** the wearer */
    public String name = "";
    public String icon = "";
    public String sex = "0";
    public String birthday = "";
    /** the watch's own phone number */
    public String mobile = "";
    /** what the watch reports (the run sets it through /stub/watch) */
    public boolean online = true;
    public String power = "100";
    public double lat;
    public double lon;
    public String locType = "1";
    public String locTime = "";
    public String address = "";
    /** settings (cfgGet/cfgoneSet keys) */
    public final Map<String, String> cfg = new HashMap<>();
    private final Map<String, List<JsonObject>> lists = new HashMap<>();

    public Watch(String imei) {
        this.imei = imei;
    }

    public String admin() {
        return users.isEmpty() ? "" : users.get(0);
    }

    /** a named list of records kept for this watch, e.g. "track" (created empty on first use) */
    public List<JsonObject> list(String name) {
        List<JsonObject> l = lists.get(name);
        if (l == null) {
            l = new ArrayList<>();
            lists.put(name, l);
        }
        return l;
    }

    /** a position fix from the watch: kept as the current one and added to the day's track */
    public void report(double lat, double lon, String locType) {
        this.lat = lat;
        this.lon = lon;
        if (locType != null && !locType.isEmpty()) {
            this.locType = locType;
        }
        this.locTime = StubServer.now();
        list("track").add(StubServer.json("lat", lat, "lon", lon, "locType", this.locType, "time", locTime));
    }
}
