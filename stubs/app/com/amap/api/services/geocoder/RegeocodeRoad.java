// Stand-in for AMap's com.amap.api.services.geocoder.RegeocodeRoad (AMap search SDK).
package com.amap.api.services.geocoder;

public class RegeocodeRoad {

    private final String name;

    RegeocodeRoad(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
