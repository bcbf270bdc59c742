// Stand-in for AMap's com.amap.api.maps.UiSettings (AMap 3D map SDK): the map's controls and gestures.
package com.amap.api.maps;

public final class UiSettings {

    boolean allGesturesEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setLogoLeftMargin(int margin) {
    }

    public void setLogoBottomMargin(int margin) {
    }

    public void setGestureScaleByMapCenter(boolean byCenter) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }
}
