// Stand-in backend (see StubServer): the outside servers: Umeng's push server (host msg.umeng.com), AMap's REST API
// (restapi.amap.com: reverse geocoding and input tips, from the places the run set) and the weather service
// (wthrcdn.etouch.cn/weather_mini, from the weather the run set per city).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Registers handlers on the StubServer for the push, map and weather services: a device token plus
 * a push queue per token, reverse geocoding and name-matched tips from the places the run set, and
 * a one-day forecast from the weather the run set per city, looked up with and without a trailing
 * 市.
 */
final class OutsideRoutes {
    private OutsideRoutes() {
    }

    static void register(final StubServer s) {
        // {"packageName"} -> {"deviceToken"}
        s.route("umeng/register", new Route() {
            @Override
            public Object handle(Req r) {
                return StubServer.json("deviceToken", s.newDeviceToken());
            }
        });
        // ?token= -> {"messages":[<push body JSON string>...]}, taken off the queue
        s.route("umeng/pull", new Route() {
            @Override
            public Object handle(Req r) {
                return StubServer.json("messages", s.pull(r.str("token")));
            }
        });
        // ?location=<lon>,<lat> -> the nearest place the run set
        s.route("v3/geocode/regeo", new Route() {
            @Override
            public Object handle(Req r) {
                String[] ll = r.str("location").split(",");
                if (ll.length != 2) {
                    return StubServer.json("status", "0", "info", "INVALID_PARAMS");
                }
                double lon = Double.parseDouble(ll[0].trim());
                double lat = Double.parseDouble(ll[1].trim());
                JsonObject best = null;
                double bestD = Double.MAX_VALUE;
                // Unlike AMap, which geocodes any point, this only picks the set place with the
                // smallest squared gap (longitude scaled by cos(lat)), and answers NO_DATA when
                // none is set.
                for (JsonObject p : s.list("places")) {
                    double dLat = num(p, "lat") - lat;
                    double dLon = (num(p, "lon") - lon) * Math.cos(Math.toRadians(lat));
                    double d = dLat * dLat + dLon * dLon;
                    if (d < bestD) {
                        bestD = d;
                        best = p;
                    }
                }
                if (best == null) {
                    return StubServer.json("status", "0", "info", "NO_DATA");
                }
                JsonObject comp = StubServer.json("province", str(best, "province"), "city", str(best, "city"),
                        "district", str(best, "district"), "township", str(best, "township"),
                        "street", str(best, "street"), "number", str(best, "number"));
                return StubServer.json("status", "1", "info", "OK", "regeocode",
                        StubServer.json("formatted_address", formatted(best), "addressComponent", comp));
            }
        });
        // ?keywords=&city= -> the places whose name contains the keywords
        s.route("v3/assistant/inputtips", new Route() {
            @Override
            public Object handle(Req r) {
                // The city parameter is ignored here, unlike AMap, which takes it into account; an
                // empty keyword gives no tips.
                String kw = r.str("keywords");
                JsonArray tips = new JsonArray();
                for (JsonObject p : s.list("places")) {
                    if (!kw.isEmpty() && str(p, "name").contains(kw)) {
                        tips.add(StubServer.json("name", str(p, "name"),
                                "district", str(p, "province") + sameOr(p) + str(p, "district"),
                                "address", str(p, "address"), "location", str(p, "lon") + "," + str(p, "lat")));
                    }
                }
                return StubServer.json("status", "1", "info", "OK", "count", String.valueOf(tips.size()), "tips", tips);
            }
        });
        // ?city= -> {"data":{"city","forecast":[{"date","high","low","type",...}]},"status":1000,"desc":"OK"}
        s.route("weather_mini", new Route() {
            @Override
            public Object handle(Req r) {
                JsonObject w = weather(s, r.str("city"));
                if (w == null) {
                    return StubServer.json("status", 1002, "desc", "invilad-citykey");
                }
                JsonObject day = StubServer.json("date", new SimpleDateFormat("d日").format(new Date()),
                        "high", temp("高温", str(w, "high")), "low", temp("低温", str(w, "low")),
                        "type", str(w, "type"), "fengxiang", "", "fengli", "");
                JsonArray forecast = new JsonArray();
                forecast.add(day);
                return StubServer.json("data", StubServer.json("city", str(w, "city"), "wendu", str(w, "high"),
                        "ganmao", "", "forecast", forecast), "status", 1000, "desc", "OK");
            }
        });
    }

    static JsonObject weather(StubServer s, String city) {
        JsonObject w = s.map("weather").get(city);
        if (w == null && !city.isEmpty()) {
            w = s.map("weather").get(city.endsWith("市") ? city.substring(0, city.length() - 1) : city + "市");
        }
        return w;
    }

    private static String temp(String label, String t) {
        if (t.matches("-?\\d+(\\.\\d+)?")) {
            return label + " " + t + "℃";
        }
        return t;
    }

    static String formatted(JsonObject p) {
        return str(p, "province") + sameOr(p) + str(p, "district") + str(p, "township") + str(p, "street")
                + str(p, "number");
    }

    /** the city, unless it repeats the province (as for 北京市) */
    private static String sameOr(JsonObject p) {
        return str(p, "city").equals(str(p, "province")) ? "" : str(p, "city");
    }

    static String str(JsonObject o, String k) {
        return StubServer.str(o, k);
    }

    static double num(JsonObject o, String k) {
        try {
            return Double.parseDouble(str(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
