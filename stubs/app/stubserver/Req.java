// Stand-in backend (see StubServer): one request as a route sees it.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public final class Req {
    /** the path without the leading "/" and without host or query, e.g. "watchApp/userIDCheck" */
    public final String path;
    public final Map<String, String> query;
    /** the JSON object the app posted, or the form fields; empty when there is no body */
    public final JsonObject body;
    public final byte[] raw;

    public Req(String path, Map<String, String> query, JsonObject body, byte[] raw) {
        this.path = path;
        this.query = query;
        this.body = body;
        this.raw = raw;
    }

    /** a body field (or else a query parameter) as a string; "" when absent */
    public String str(String key) {
        JsonElement e = body.get(key);
        if (e != null && !e.isJsonNull()) {
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        String q = query.get(key);
        return q == null ? "" : q;
    }

    /** a body field that is an object ("para": {...}); an empty object when absent */
    public JsonObject obj(String key) {
        JsonElement e = body.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    public double num(String key, double def) {
        String s = str(key);
        try {
            return s.isEmpty() ? def : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
