// Stand-in for AMap's com.amap.api.services.help.Tip (AMap search SDK): one input tip, read from the web
// service's {"name","district","address","location":"<lon>,<lat>"}; the point is null when there is no location.
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.RestApi;

import org.json.JSONObject;

public class Tip {

    private final String name;
    private final String district;
    private final String address;
    private final LatLonPoint point;

    Tip(JSONObject tip) {
        name = RestApi.text(tip, "name");
        district = RestApi.text(tip, "district");
        address = RestApi.text(tip, "address");
        LatLonPoint p = null;
        String[] lonLat = RestApi.text(tip, "location").split(",");
        if (lonLat.length == 2) {
            try {
                p = new LatLonPoint(Double.parseDouble(lonLat[1].trim()), Double.parseDouble(lonLat[0].trim()));
            } catch (NumberFormatException e) {
                p = null;
            }
        }
        point = p;
    }

    public String getName() {
        return name;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
