// Stand-in for AMap's com.amap.api.maps.model.Polyline (AMap 3D map SDK): a line drawn on the map.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<LatLng> points;
    private final float width;
    private final BitmapDescriptor texture;

    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<LatLng>(options.points);
        this.width = options.width;
        this.texture = options.useTexture ? options.customTexture : null;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    /** The texture the line is drawn with, or null for a plain line. */
    public BitmapDescriptor getTexture() {
        return texture;
    }
}
