// Stand-in for AMap's com.amap.api.services.geocoder.RegeocodeAddress (AMap search SDK): read from the
// web service's "regeocode" object (addressComponent{province, city, district, township,
// street, number, building}). Missing parts are "" as in the SDK.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.RestApi;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RegeocodeAddress {

    private final String province;
    private final String city;
    private final String district;
    private final String township;
    private final String building;
    private final List<RegeocodeRoad> roads = new ArrayList<RegeocodeRoad>();
    private final StreetNumber streetNumber;

    RegeocodeAddress(JSONObject regeocode) {
        JSONObject c = regeocode.optJSONObject("addressComponent");
        if (c == null) {
            c = new JSONObject();
        }
        province = RestApi.text(c, "province");
        city = RestApi.text(c, "city");
        district = RestApi.text(c, "district");
        township = RestApi.text(c, "township");
        Object b = c.opt("building");
        building = b instanceof JSONObject ? RestApi.text((JSONObject) b, "name") : RestApi.text(c, "building");
        // Roads hold at most this street, while the SDK fills them from the answer's nearby roads.
        String street = RestApi.text(c, "street");
        if (!street.isEmpty()) {
            roads.add(new RegeocodeRoad(street));
        }
        // Here StreetNumber holds only the number, while the SDK's also has street, direction and
        // distance.
        streetNumber = new StreetNumber(RestApi.text(c, "number"));
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getTownship() {
        return township;
    }

    public String getBuilding() {
        return building;
    }

    public List<RegeocodeRoad> getRoads() {
        return roads;
    }

    public StreetNumber getStreetNumber() {
        return streetNumber;
    }
}
