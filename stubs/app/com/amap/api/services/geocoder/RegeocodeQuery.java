// Stand-in for AMap's com.amap.api.services.geocoder.RegeocodeQuery (AMap search SDK). Only the point is sent:
// the stand-in server answers with the nearest place, whatever the radius and coordinate type.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    private final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
